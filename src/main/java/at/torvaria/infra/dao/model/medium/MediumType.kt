/*
 * Names the two kinds of medium, which Medium parcels by constant name.
 */
package at.torvaria.infra.dao.model.medium

enum class MediumType {
    Image,
    Attachment,
}
