/*
 * Holds a status collection's id, site id, name and notification text.
 */
package at.torvaria.infra.dao.model.user

data class StatusCollection (
    val id: Int,
    val siteId: Int,
    val name: String,
    val notificationText: String
)
