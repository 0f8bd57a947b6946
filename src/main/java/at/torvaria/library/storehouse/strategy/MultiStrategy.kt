/*
 * Runs the registered sub-strategies one at a time, awaiting each in the caller's scope, and
 * collects their responses by key. It then hands them to a finish handler that merges them into
 * one multi response. Loading state is set first. Under the Meticulous routine, the first error
 * response stops the loop and becomes the result. The collected map must be stored on the adapter
 * before finishHandlingAction runs, because the handler reads it from there.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.MultiAdapter
import at.torvaria.library.storehouse.R
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.call.FoundationCall
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.MultiResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.MuliSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MultiStrategy<L>(
    var finishHandling: StrategyHandler.Multi<L>,
    var registeredStrategies: Map<String, BaseStrategy>,
    var errorHandlingRoutine: MultiErrorHandlingRoutine,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: MuliSession<L>
) : Strategy<L>(MultiAdapter(), null, null, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {


    /**
     * Replaces the base call and returns this strategy so that setup can be chained.
     */
    fun setCallHandler(call: FoundationCall<L>): Strategy<L> {
        this.baseCall = call
        return this
    }


    override suspend fun executeProcess(scope: CoroutineScope): Response<out L> {
        this.prepareExecute(scope)
        this.setLoading(LocalStorageResponse(loadingStatus = LoadingStatus.LOADING))
        // error handling strategy meticulous: we don't go ahead anymore in for loop if one error is emitted


        val result = mutableMapOf<String, Response<*>>()
        registeredStrategies.forEach {
            val response = it.value.async(scope).await()
            // Under any other routine, error responses are stored in the map alongside successes
            // and the loop continues.
            if (errorHandlingRoutine is MultiErrorHandlingRoutine.Meticulous && response.isError) {
                @Suppress("UNCHECKED_CAST")
                val errorResponse = response.transform(null) as Response<L>
                this.setError(errorResponse)
                return errorResponse
            }
            result[it.key] = response as Response<*>
        }

        // This assignment has to come before finishHandlingAction, which passes this same adapter
        // to the finish handler.
        @Suppress("UNCHECKED_CAST")
        (this.getAdapter() as MultiAdapter<L>).responseList = result


        // MULTI HANDLING PART
        val response = withContext(scope.coroutineContext + Dispatchers.IO) {
            // The finish handler runs on the IO dispatcher, combined with the caller's coroutine
            // context.
            finishHandlingAction()
        }

        // finish section
        return when {
            response.isError -> {
                this.setError(response)
                response
            }
            response.isSuccess -> {
                this.setSuccess(response)
                response
            }
            else -> {
                // A response that is neither error nor success is rejected rather than reported.
                throw IllegalArgumentException()
            }
        }

    }


    internal suspend fun finishHandlingAction(): MultiResponse<out L> {
        return try {
            @Suppress("UNCHECKED_CAST")
            finishHandling.finishHandler(this.getAdapter() as MultiAdapter<L>)
        } catch (e: Exception) {
            // Any exception from the finish handler becomes an error multi response carrying it,
            // so executeProcess sets error state instead of throwing.
            Response.Factory.errorByMulti(
                R.string.generalErrorInfo, StorehouseError.LoadFromMultiFailed(e)
            )
        }
    }

}
