/*
 * Selects which TikXml converters TikXmlFactory registers.
 */
package at.torvaria.baselibrary.dao.util

enum class TikXmlModel {
    OTHER,
    RSS
}
