/*
 * Passes untyped call events to optional lambdas. Loading, success and error each wrap the
 * response and strategy in the matching ResponseBaseListener variant for responseHandler. Success
 * and error then pass true or false to simpleResponseHandler, and the user-info state map goes to
 * userInfoHandler. A null handler is skipped.
 */
package at.torvaria.library.storehouse.call

import at.torvaria.library.storehouse.ResponseBaseListener
import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.strategy.BaseStrategy

class TypelessCall(
        var responseHandler: ((ResponseBaseListener) -> Unit)? = null,
        var userInfoHandler: ((Map<String, Any>) -> Unit)? = null,
        var simpleResponseHandler: ((Boolean) -> Unit)? = null
) : TypelessFoundationCall() {

    override fun loading(response: BaseResponse, strategy: BaseStrategy) {
        responseHandler?.invoke(ResponseBaseListener.Loading(response, strategy))
    }

    override fun success(response: BaseResponse, strategy: BaseStrategy) {
        responseHandler?.invoke(ResponseBaseListener.Success(response, strategy))
        simpleResponseHandler?.invoke(true)
    }

    override fun error(response: BaseResponse, strategy: BaseStrategy) {
        responseHandler?.invoke(ResponseBaseListener.Error(response, strategy))
        simpleResponseHandler?.invoke(false)
    }

    override fun isSetUserInfoHandler(state: Map<String, Any>) {
        userInfoHandler?.invoke(state)
    }
}
