/*
 * Fills in one Call's handlers fluently, and each setter returns the builder for chaining.
 */
package at.torvaria.library.storehouse.call

import at.torvaria.library.storehouse.ResponseListener

open class CallBuilder<T> {

    /**
     * Created once with the builder, so build returns this same instance every time, and setters
     * called after build still change it.
     */
    private val call = Call<T>()

    fun setResponseHandler(handler: (ResponseListener<T>) -> Unit): CallBuilder<T> {
        call.responseHandler = handler
        return this
    }

    fun setResponseHandler(handler: (Boolean, T) -> Unit): CallBuilder<T> {
        call.simpleResponseHandler = handler
        return this
    }

    fun setUserInfoHandler(handler: (Map<String, Any>) -> Unit): CallBuilder<T> {
        call.userInfoHandler = handler
        return this
    }

    fun build(): Call<T> {
        return call
    }
}
