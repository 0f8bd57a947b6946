/*
 * Describes a message search by app id and topic names, capped by limit.
 */
package at.torvaria.contwisepushlibrary.dao.model

data class PushNotificationSearchMessageRequest(
    val frontendRequestContent: Request
) {
    /**
     * from and to are var, so an existing instance's window can change.
     */
    data class Request(
        val appId: Int,
        val topicNames: ArrayList<String>,
        val limit: Int,
        var from: Long,
        var to: Long
    )
}
