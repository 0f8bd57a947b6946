/*
 * The default uuid joins DebugLog.getFileName() with the first stack frame after
 * SessionIdentifier's own frames, which is the code that built it.
 */
package at.torvaria.library.storehouse.session

import at.torvaria.library.storehouse.logger.DebugLog

data class SessionIdentifier(
    var uuid: String = "${DebugLog.getFileName()}_${Thread.currentThread().stackTrace?.dropWhile { it.className != SessionIdentifier::class.java.name }?.firstOrNull { it.className != SessionIdentifier::class.java.name }}"
)
