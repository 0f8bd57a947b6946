/*
 * Receives the four kinds of storehouse log calls; each call passes the calling StorehouseLogger
 * so implementations can read its location, tag and events.
 */
package at.torvaria.library.storehouse.logger

import at.torvaria.library.storehouse.model.BaseResponse

interface StorehouseLoggable {

    fun debug(storehouseLogger: StorehouseLogger, message: String)

    fun event(storehouseLogger: StorehouseLogger, msg: String, tr: Throwable?, tag: String?)

    fun success(storehouseLogger: StorehouseLogger, response: BaseResponse)

    fun error(storehouseLogger: StorehouseLogger, response: BaseResponse)
}
