/*
 * Sealed set of typed states, success, error and loading, each carrying a Response and a Strategy.
 * T is declared out, and @UnsafeVariance suppresses the variance check so that Strategy<T> can
 * still be a property type.
 */
package at.torvaria.library.storehouse

import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.Strategy

sealed class ResponseListener<out T> {
    data class Success<out T>(val response: Response<out T>, val strategy: Strategy<@kotlin.UnsafeVariance T>) : ResponseListener<T>()

    data class Error<out T>(val response: Response<out T>, val strategy: Strategy<@kotlin.UnsafeVariance T>) : ResponseListener<T>()

    data class Loading<out T>(val response: Response<out T>, val strategy: Strategy<@kotlin.UnsafeVariance T>) : ResponseListener<T>()
}
