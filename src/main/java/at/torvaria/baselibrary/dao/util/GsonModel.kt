/*
 * Lists six Gson model choices; nothing here branches on them.
 */
package at.torvaria.baselibrary.dao.util

enum class GsonModel {
    DEFAULT,
    CONTWISE2,
    RESOURCE,
    CONFIG,
    GEO_OBJECT,
    BOOKMARK
}
