/*
 * Runs an untyped action with no cache or connectivity checks. After the base preparation it
 * publishes a LOADING status. It then runs the handler's loadData with the base adapter on the IO
 * dispatcher and publishes the outcome through setError or setSuccess. Exceptions from the handler
 * come back as error responses, so callers get a response value instead.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.R
import at.torvaria.library.storehouse.StorhouseBaseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.call.TypelessFoundationCall
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.SimplyExecuteResponse
import at.torvaria.library.storehouse.session.SimplyExecuteSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor hands the session to BaseStrategy along with a new StorhouseBaseAdapter for each
 * instance; loadData is mutable and read on every run.
 */
class SimplyExecuteStrategy(
    var loadData: StrategyHandler.SimplyExecute,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: SimplyExecuteSession
) : BaseStrategy(
    isHandleCallEnabled = isHandleCallEnabled,
    isDebuggingEnabled = isDebuggingEnabled,
    baseAdapter = StorhouseBaseAdapter(),
    baseSession = session
) {

    /**
     * Keeps the untyped call in baseCall and returns this as BaseStrategy, so setup calls can be
     * chained.
     */
    fun setCallHandler(
        call: TypelessFoundationCall
    ): BaseStrategy {
        baseCall = call
        return this
    }

    override suspend fun executeProcess(
        scope: CoroutineScope
    ): BaseResponse {
        super.prepareExecute(scope)
        setLoading(SimplyExecuteResponse(LoadingStatus.LOADING))

        // withContext adds Dispatchers.IO to the scope's context and suspends until loadAction
        // returns.
        val loadFromNetworkAction = withContext(scope.coroutineContext + Dispatchers.IO) { loadAction() }
        if (loadFromNetworkAction.isError) {
            setError(loadFromNetworkAction)
            return loadFromNetworkAction
        }

        if (loadFromNetworkAction.isSuccess) {
            setSuccess(loadFromNetworkAction)
            return loadFromNetworkAction
        }
        // Reached only when the response is neither error nor success, in which case nothing is
        // published.
        throw IllegalArgumentException()
    }


    /**
     * Any Exception from the handler is wrapped in LoadFromNetworkFailed with the generic error
     * message and returned as a SimplyExecuteResponse.
     */
    private suspend fun loadAction(): SimplyExecuteResponse {
        return try {
            loadData.loadData(baseAdapter)
        } catch (e: Exception) {
            BaseResponse.Factory.errorBySimplyExecute(
                messageMessage = R.string.generalErrorInfo,
                error = StorehouseError.LoadFromNetworkFailed(
                    e
                )
            )
        }
    }

}
