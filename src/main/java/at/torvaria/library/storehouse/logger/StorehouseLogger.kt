/*
 * Implemented by log sources; lgResonsible receives their calls, and the calls are skipped when it
 * is null.
 */
package at.torvaria.library.storehouse.logger

interface StorehouseLogger {

    val lgResonsible: StorehouseLoggable?
    val lgLogInfo: LoggableInfo
    val lgLivestyleLogger: LivestyleLogger
    fun getLoggerTag(): String = getTag(this::class.java)
}
