/*
 * Gives every Callable method an empty body, so subclasses override only the callbacks they need
 * and unhandled events do nothing.
 */
package at.torvaria.library.storehouse.call

import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.strategy.BaseStrategy

abstract class BaseCall : Callable {

    override fun loading(response: BaseResponse, strategy: BaseStrategy) {}

    override fun success(response: BaseResponse, strategy: BaseStrategy) {}

    override fun error(response: BaseResponse, strategy: BaseStrategy) {}

    override fun isSetUserInfoHandler(state: Map<String, Any>) {}
}
