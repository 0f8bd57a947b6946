/*
 * Untyped counterpart of ResponseListener: each of the three states pairs a BaseResponse with a
 * BaseStrategy, and a when over this sealed class must cover success, error and loading.
 */
package at.torvaria.library.storehouse

import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.strategy.BaseStrategy

sealed class ResponseBaseListener {
    data class Success(val response: BaseResponse, val strategy: BaseStrategy) : ResponseBaseListener()

    data class Error(val response: BaseResponse, val strategy: BaseStrategy) : ResponseBaseListener()

    data class Loading(val response: BaseResponse, val strategy: BaseStrategy) : ResponseBaseListener()
}
