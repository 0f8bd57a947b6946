/*
 * Maps a deeplink key string to its enum constant by exact comparison, and returns null for an
 * unknown or null string.
 */
package at.torvaria.infra.service

enum class AppDeeplinkKeys(var key: String) {
    TOKEN(
        "token"
    );

    companion object {

        fun from(type: String?): AppDeeplinkKeys? {
            for (v in values()) {
                if (v.key == type) {
                    return v
                }
            }
            return null
        }
    }
}
