/*
 * Kinds of medium; Image is the default in Medium and its adapter.
 */
package at.torvaria.baselibrary.dao.model

enum class MediumType {
    Image,
    Attachment
}
