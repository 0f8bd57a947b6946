/*
 * Runs a load for one value type and publishes each step through the inherited setLoading,
 * setSuccess and setError. It answers from live data already held when that is allowed and fresh
 * enough. It fails early when the device reports no network. Otherwise it calls the handler's
 * loadFromNetwork on the IO dispatcher with this strategy's adapter. The handler and
 * useCacheIsPossible are mutable properties, so changes take effect on the next executeProcess.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.R
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.call.FoundationCall
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.extenstion.isNetworkAvailable
import at.torvaria.library.storehouse.model.CacheResponseConverter
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.NetworkSession

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor forwards its cache, debugging and session settings to Strategy along with a new
 * StorhouseAdapter for each instance.
 */
class NetworkStrategy<T>(
    var handler: StrategyHandler.Network<T>,
    var useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date?)? = null,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: NetworkSession<T>
) : Strategy<T>(
    adapter = StorhouseAdapter<T>(),
    localCacheAge = localCacheAge,
    maxCacheAgeInMs = maxCacheAgeInMs,
    useLiveDataIfSet = useLiveDataIfSet,
    isHandleCallEnabled = isHandleCallEnabled,
    isDebuggingEnabled = isDebuggingEnabled,
    session = session
) {

    /**
     * Keeps the call in the inherited baseCall and returns this as Strategy<T>, so setup calls can
     * be chained.
     */
    fun setCallHandler(
        call: FoundationCall<T>
    ): Strategy<T> {
        baseCall = call
        return this
    }

    override suspend fun executeProcess(
        scope: CoroutineScope
    ): Response<out T> {
        // The base preparation runs before any status is published; then a LOADING response with
        // no data is set.
        super.prepareExecute(scope)
        setLoading(NetworkResponse<T>(null, LoadingStatus.LOADING))
        // use live date?
        if (useCacheIsPossible && getLiveData() != null && getLiveData()!!.isSuccess && isLiveDataOutOfDate().not() && isCacheToStale(getCacheAge()).not()) {
            // Cached path: reached only when useCacheIsPossible is true, the live data exists and
            // is a success, and neither isLiveDataOutOfDate nor isCacheToStale(getCacheAge())
            // returns true; it returns without any connectivity check or network call.
            val response = CacheResponseConverter.convert(getLiveData()!!)
            setSuccess(response)
            return response
        }
        // The connectivity check comes before the switch to IO, so with no network the handler is
        // never invoked and a NoNetworkAccess error with the no-network message is returned.
        if (getSession().context.isNetworkAvailable().not()) {
            val response = Response.Factory.errorByNetwork<T>(
                message = R.string.generalNoNetworkErrorInfo,
                error = StorehouseError.NoNetworkAccess
            )
            setError(response)
            return response
        }

        // load from network
        val loadFromNetworkAction = withContext(scope.coroutineContext + Dispatchers.IO) { loadFromNetworkAction() }
        if (loadFromNetworkAction.isError) {
            setError(loadFromNetworkAction)
            return loadFromNetworkAction
        }

        if (loadFromNetworkAction.isSuccess) {
            setSuccess(loadFromNetworkAction)
            return loadFromNetworkAction
        }

        // A response that reports neither error nor success is not published and ends in
        // IllegalArgumentException.
        throw IllegalArgumentException()
    }


    /**
     * Any Exception from the handler is wrapped in LoadFromNetworkFailed with the generic error
     * message, so executeProcess receives failures as error responses rather than exceptions.
     */
    private suspend fun loadFromNetworkAction(): NetworkResponse<out T> {
        return try {
            handler.loadFromNetwork(getAdapter())
        } catch (e: Exception) {
            Response.Factory.errorByNetwork<T>(
                message = R.string.generalErrorInfo,
                error = StorehouseError.LoadFromNetworkFailed(e)
            )
        }
    }

}
