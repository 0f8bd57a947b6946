/*
 * Verbosity settings the storehouse loggers check before writing.
 */
package at.torvaria.library.storehouse.logger

enum class LoggerLevel {
    trace,
    error
}
