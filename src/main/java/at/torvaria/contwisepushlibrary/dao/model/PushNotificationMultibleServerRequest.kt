/*
 * Holds a device's token, app name and several topics as lists of ids and names, with an optional
 * data map, all nested under requestContent.
 */
package at.torvaria.contwisepushlibrary.dao.model

data class PushNotificationMultibleServerRequest(
    val requestContent: Request
) {
    /**
     * All six fields are nullable, so each may be left unset.
     */
    data class Request(
        val deviceId: String?,
        val deviceToken: String?,
        val appName: String?,
        val topics: List<String>?,
        val topicNames: List<String>?,
        val data: Map<String, Any>?
    )
}
