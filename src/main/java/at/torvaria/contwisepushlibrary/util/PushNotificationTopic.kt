/*
 * Data holder for a topic: a required name plus an optional display name and group.
 */
package at.torvaria.contwisepushlibrary.util

data class PushNotificationTopic(
    var name: String,
    var displayName: String? = null,
    var group: String? = null,
)
