/*
 * Holds a single boolean result, the type's only field.
 */
package at.torvaria.contwisepushlibrary.dao.model

data class PushNotificationServerResponce (
    val result: Boolean
)
