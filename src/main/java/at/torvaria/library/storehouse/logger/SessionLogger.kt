/*
 * Supplies a log tag, by default the implementing class's shortened simple name.
 */
package at.torvaria.library.storehouse.logger

interface SessionLogger {

    fun getLoggerTag(): String = getTag(this::class.java)
}
