/*
 * Writes storehouse log lines to Android Log, gated by loggingEnabled, loggerLevel and, for debug
 * and success output, whether the app is debuggable. Each callback formats one line from the
 * caller's StorehouseLogger: file and function from lgLogInfo, its tag, and the events recorded in
 * its LivestyleLogger. The class is open, and subclasses reuse loggingEnabled, details and
 * isDebugBuild.
 */
package at.torvaria.library.storehouse.logger

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

import at.torvaria.library.storehouse.model.BaseResponse

open class GlobalStorehouseLogger(
    var applicationContext: Context
) : StorehouseLoggable {

    companion object

    val LOGGER_TAG = "SHLogger"
    /**
     * Defaults to error, so debug, event and success lines stay silent until it is set to trace.
     */
    var loggerLevel: LoggerLevel = LoggerLevel.error
    protected var loggingEnabled = true
    protected var details = false

    override fun debug(storehouseLogger: StorehouseLogger, message: String) {
        if (loggingEnabled && isDebugBuild() && loggerLevel == LoggerLevel.trace) {
            Log.d(LOGGER_TAG, printDebugLog(storehouseLogger, message))
        }
    }

    /**
     * Unlike debug, this does not check for a debuggable build, and the caller's tag replaces
     * LOGGER_TAG when one is given.
     */
    override fun event(storehouseLogger: StorehouseLogger, msg: String, tr: Throwable?, tag: String?) {
        if (!loggingEnabled) return
        if (loggerLevel == LoggerLevel.trace) {
            Log.d(tag ?: LOGGER_TAG, printDebugLog(storehouseLogger, msg), tr)
        }
    }

    override fun success(storehouseLogger: StorehouseLogger, response: BaseResponse) {
        if (loggingEnabled && isDebugBuild() && loggerLevel == LoggerLevel.trace) {
            Log.i(LOGGER_TAG, printSuccessLog(storehouseLogger, response, details))
        }
    }

    override fun error(storehouseLogger: StorehouseLogger, response: BaseResponse) {
        if (!loggingEnabled) return
        // LoggerLevel has only these two values, so once logging is enabled, errors are written at
        // either level.
        if (loggerLevel == LoggerLevel.error || loggerLevel == LoggerLevel.trace) {
            Log.e(LOGGER_TAG, printErrorLog(storehouseLogger, response))
        }
    }

    //MARK: Helper Functions
    private fun printErrorLog(storehouseLogger: StorehouseLogger, response: BaseResponse): String {
        // String.format prints a null argument as null, so with no error both ErrorMsg and
        // StackTrace read null.
        return java.lang.String.format(
            "ERROR -> File: %s, Function: %s, Strategy: %s, Livestyle: %s, ErrorMsg: %s, StackTrace: %s",
            storehouseLogger.lgLogInfo.file,
            storehouseLogger.lgLogInfo.function,
            storehouseLogger.getLoggerTag(),
            storehouseLogger.lgLivestyleLogger.printEvent(),
            response.error?.asException()?.message ?: "null",
            response.error?.asException()?.let { Log.getStackTraceString(it) }
        )
    }

    private fun printSuccessLog(
        storehouseLogger: StorehouseLogger,
        response: BaseResponse,
        details: Boolean
    ): String {
        // The details flag picks the full description over the short one, and both read the
        // application context.
        return java.lang.String.format(
            "SUCCESS -> File: %s, Function: %s, Strategy: %s, Livestyle: %s, Response: %s",
            storehouseLogger.lgLogInfo.file,
            storehouseLogger.lgLogInfo.function,
            storehouseLogger.getLoggerTag(),
            storehouseLogger.lgLivestyleLogger.printEvent(),
            if (details) response.getDescription(applicationContext) else response.getShortDescription(
                applicationContext
            )
        )
    }

    private fun printDebugLog(
        storehouseLogger: StorehouseLogger,
        message: String
    ): String {
        return java.lang.String.format(
            "DEBUG -> File: %s, Function: %s, Strategy: %s, Livestyle: %s, Message: %s",
            storehouseLogger.lgLogInfo.file,
            storehouseLogger.lgLogInfo.function,
            storehouseLogger.getLoggerTag(),
            storehouseLogger.lgLivestyleLogger.printEvent(),
            message
        )
    }

    protected fun isDebugBuild(): Boolean {
        // Kotlin binds the infix and before !=, so this tests whether the FLAG_DEBUGGABLE bit is
        // set in the application's flags.
        return 0 != applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
    }
}
