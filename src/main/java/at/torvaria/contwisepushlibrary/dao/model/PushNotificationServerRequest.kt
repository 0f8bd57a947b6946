/*
 * Single-topic form of the multiple-topic request: one topic id and name plus an optional data
 * map, nested under requestContent.
 */
package at.torvaria.contwisepushlibrary.dao.model

data class PushNotificationServerRequest(
    val requestContent: Request
) {
    data class Request(
        val deviceId: String?,
        val deviceToken: String?,
        val appName: String?,
        val topicId: String?,
        val topicName: String?,
        var data: Map<String, Any>?
    )
}
