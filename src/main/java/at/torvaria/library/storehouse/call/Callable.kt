/*
 * Declares the untyped callbacks a call receives: loading, success and error, each with a response
 * and strategy, plus a user-info state map.
 */
package at.torvaria.library.storehouse.call

import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.strategy.BaseStrategy

interface Callable {

    fun loading(response: BaseResponse, strategy: BaseStrategy)

    fun success(response: BaseResponse, strategy: BaseStrategy)

    fun error(response: BaseResponse, strategy: BaseStrategy)

    fun isSetUserInfoHandler(state: Map<String, Any>)
}
