/*
 * Reads method and file names from stack frames 3 and 4 of the current thread, giving null when
 * the stack is shorter.
 */
package at.torvaria.library.storehouse.logger

object DebugLog {

    fun getFunctionName() = Thread.currentThread().stackTrace.getOrNull(3)?.methodName

    fun getFileName() = Thread.currentThread().stackTrace.getOrNull(3)?.fileName

    fun getCallingFunctionName() = Thread.currentThread().stackTrace.getOrNull(4)?.methodName

    fun getCallingFileName() = Thread.currentThread().stackTrace.getOrNull(4)?.fileName
}
