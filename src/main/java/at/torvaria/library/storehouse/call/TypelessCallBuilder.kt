/*
 * Sets handlers on a single TypelessCall through chained setters. Unlike CallBuilder, the boolean
 * handler has its own setter name.
 */
package at.torvaria.library.storehouse.call

import at.torvaria.library.storehouse.ResponseBaseListener

open class TypelessCallBuilder {

    /**
     * Made with the builder, so every build call returns this instance, and later setters still
     * change it.
     */
    private val call = TypelessCall()

    fun setResponseHandler(handler: (ResponseBaseListener) -> Unit): TypelessCallBuilder {
        call.responseHandler = handler
        return this
    }

    fun setSimpleResponseHandler(handler: (Boolean) -> Unit): TypelessCallBuilder {
        call.simpleResponseHandler = handler
        return this
    }

    fun setUserInfoHandler(handler: (Map<String, Any>) -> Unit): TypelessCallBuilder {
        call.userInfoHandler = handler
        return this
    }

    fun build(): TypelessCall {
        return call
    }
}
