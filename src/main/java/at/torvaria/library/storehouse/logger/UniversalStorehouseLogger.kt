/*
 * Extends the Android logging of GlobalStorehouseLogger by also forwarding debug, event and error
 * calls to a GSLoggable, with message and error text attached under the short PropertyTag keys.
 * Each override first calls the super method and then applies its own checks. trackEvents switches
 * forwarding off, and forwarding does not look at loggingEnabled.
 */
package at.torvaria.library.storehouse.logger

import android.app.Application

import at.torvaria.library.core.logger.GSLoggable
import at.torvaria.library.storehouse.model.BaseResponse

/**
 * The UniversalStorehouseLogger adds additional event tracking and forwarding to a [GSLoggable].
 */
open class UniversalStorehouseLogger(
    private var logger: GSLoggable,
    private val application: Application
) : GlobalStorehouseLogger(application.applicationContext) {

    object PropertyTag {
        const val ERROR = "Err"
        const val MESSAGE = "Msg"
        const val LOCATION = "Loc"
        const val RESPONSE = "Resp"
    }

    var trackEvents: Boolean = true

    override fun debug(storehouseLogger: StorehouseLogger, message: String) {
        super.debug(storehouseLogger, message)
        if (!trackEvents || loggerLevel != LoggerLevel.trace || !isDebugBuild()) return
        logger.debug(message, null, mapOf(PropertyTag.MESSAGE to message))
    }

    override fun event(storehouseLogger: StorehouseLogger, msg: String, tr: Throwable?, tag: String?) {
        super.event(storehouseLogger, msg, tr, tag)
        // Both levels pass this check, so only trackEvents stops forwarding; a null throwable is
        // sent as the text null.
        if (!trackEvents || listOf(LoggerLevel.error, LoggerLevel.trace).contains(loggerLevel).not()) return
        logger.event(msg, tr, mapOf(PropertyTag.MESSAGE to msg, PropertyTag.ERROR to "$tr"))
    }

    override fun success(storehouseLogger: StorehouseLogger, response: BaseResponse) {
        super.success(storehouseLogger, response)
        if (!trackEvents || loggerLevel != LoggerLevel.trace) return
        if (isDebugBuild()) return
    }

    override fun error(storehouseLogger: StorehouseLogger, response: BaseResponse) {
        super.error(storehouseLogger, response)
        if (!trackEvents) return
        if (listOf(LoggerLevel.error, LoggerLevel.trace).contains(loggerLevel).not()) return
        // When the response has no error, a new empty Exception is sent and the property reads
        // null.
        logger.error(
            response.error?.asException() ?: Exception(),
            message = null,
            properties = mapOf(PropertyTag.ERROR to "${response.error}")
        )
    }


}
