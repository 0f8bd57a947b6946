/*
 * Logging contract with three severities; each takes a message, an optional throwable and string
 * properties, which all default to empty.
 */
package at.torvaria.library.core.logger

interface GSLoggable {
    fun event(message: String, error: Throwable? = null, properties: Map<String, String> = emptyMap())

    fun error(error: Throwable, message: String? = null, properties: Map<String, String> = emptyMap())

    fun debug(message: String, error: Throwable? = null, properties: Map<String, String> = emptyMap())
}
