package at.torvaria.library.storehouse.logger

/**
 * Log info filled from the call stack: the file and function that created it.
 */
class AutoLogInfo(
    override var file: String = DebugLog.getCallingFileName() ?: "",
    override var function: String = DebugLog.getCallingFunctionName() ?: "",
    override var message: String = ""
) : LoggableInfo
