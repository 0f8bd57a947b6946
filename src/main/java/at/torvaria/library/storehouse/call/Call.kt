/*
 * Passes typed call events to lambdas supplied by the caller. Loading, success and error each wrap
 * the response and strategy in the matching ResponseListener variant for responseHandler. Success
 * and error also report a boolean outcome and the response data to simpleResponseHandler. A null
 * handler is skipped.
 */
package at.torvaria.library.storehouse.call

import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.Strategy

class Call<T>(
        var responseHandler: ((ResponseListener<T>) -> Unit)? = null,
        var userInfoHandler: ((Map<String, Any>) -> Unit)? = null,
        var simpleResponseHandler: ((Boolean, T) -> Unit)? = null
) : FoundationCall<T>() {

    override fun loading(response: Response<out T>, strategy: Strategy<T>) {
        responseHandler?.invoke(ResponseListener.Loading(response, strategy))
    }

    override fun success(response: Response<out T>, strategy: Strategy<T>) {
        responseHandler?.invoke(ResponseListener.Success(response, strategy))
        // The listener runs first, then the simple handler with true and the data cast to T.
        simpleResponseHandler?.invoke(true, response.data as T)
    }

    override fun error(response: Response<out T>, strategy: Strategy<T>) {
        responseHandler?.invoke(ResponseListener.Error(response, strategy))
        simpleResponseHandler?.invoke(false, response.data as T)
    }

    override fun isSetUserInfoHandler(state: Map<String, Any>) {
        userInfoHandler?.invoke(state)
    }
}
