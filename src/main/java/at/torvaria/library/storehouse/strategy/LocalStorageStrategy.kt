/*
 * Serves one local-storage request. After reporting loading, it returns converted live data when
 * caching is allowed and neither the live data nor the cache is stale; otherwise it loads from the
 * handler's DAO on the IO dispatcher. DAO failures become error responses, and successful loads
 * are checked for staleness before they are reported.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.R
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.call.FoundationCall
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.model.CacheResponseConverter
import at.torvaria.library.storehouse.model.DataStatus
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.LocalStorageSession

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalStorageStrategy<T>(
    var handler: StrategyHandler.LocalStorage<T>,
    var useCacheIsPossible: Boolean,
    localCacheAge: (() -> Date)? = null,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: LocalStorageSession<T>
) : Strategy<T>(
    adapter = StorhouseAdapter(),
    localCacheAge = localCacheAge,
    maxCacheAgeInMs = maxCacheAgeInMs,
    useLiveDataIfSet = useLiveDataIfSet,
    isHandleCallEnabled = isHandleCallEnabled,
    isDebuggingEnabled = isDebuggingEnabled,
    session = session
) {

    /**
     * Assigns the handler that prepareExecute and the set* helpers use, so it must be called
     * before execution; returns this for chaining.
     */
    fun setCallHandler(call: FoundationCall<T>): Strategy<T> {
        baseCall = call
        return this
    }

    override suspend fun executeProcess(scope: CoroutineScope): Response<out T> {
        super.prepareExecute(scope)
        setLoading(LocalStorageResponse(loadingStatus = LoadingStatus.LOADING))

        val liveData = getLiveData()

        // Any failed condition here, such as live data that exists but is an error, falls through
        // to the DAO read.
        if (useCacheIsPossible && liveData != null && liveData.isSuccess) {
            if (!isLiveDataOutOfDate() && !isCacheToStale(getCacheAge())) {
                val response = CacheResponseConverter.convert(liveData)
                setSuccess(response = response)
                return response
            }
        }

        // Switches to IO while keeping the caller scope's job, so cancelling that scope also
        // cancels the load.
        val foundResponse = withContext(scope.coroutineContext + Dispatchers.IO) {
            loadFromDaoAction()
        }

        if (foundResponse.isError) {
            setError(foundResponse)
            return foundResponse
        }
        if (foundResponse.isSuccess) {
            markLocalStorageResponseIfToStale(foundResponse)
            setSuccess(foundResponse)
            return foundResponse
        }
        // A DAO response flagged as neither error nor success is rejected with this exception.
        throw IllegalArgumentException()
    }

    /**
     * Any exception from the DAO becomes an error response instead of propagating, so
     * executeProcess only sees responses.
     */
    private suspend fun loadFromDaoAction(): LocalStorageResponse<out T> {
        return try {
            handler.loadFromDao(getAdapter())
        } catch (exception: Exception) {
            Response.Factory.errorByLocalCache(
                message = R.string.generalErrorInfo,
                error = StorehouseError.LoadFromDaoFailed(exception)
            )
        }
    }

    private fun markLocalStorageResponseIfToStale(data: LocalStorageResponse<out T>): Boolean {
        // The age comes from localCacheAge; if that is absent or throws, the response's own
        // dataAge is used.
        val dataAge = try {
            localCacheAge?.invoke()
        } catch (ex: Throwable) {
            null
        } ?: data.dataAge

        return if (isCacheToStale(dataAge)) {
            data.dataStatus = DataStatus.STALE
            true
        } else {
            false
        }
    }

}
