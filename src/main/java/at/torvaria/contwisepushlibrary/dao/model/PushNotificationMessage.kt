/*
 * Holds one push message: title, body, sender, link, creation time, id and topic ids.
 */
package at.torvaria.contwisepushlibrary.dao.model

data class PushNotificationMessage(
    val title: String?,
    var body: String?,
    var senderName: String?,
    var creationTime: Long,
    var link: String?,
    var id: Int,
    var topicIds: ArrayList<Int>)
