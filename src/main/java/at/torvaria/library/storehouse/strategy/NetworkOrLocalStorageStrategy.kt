/*
 * Serves data from a network strategy, a local-storage strategy or both, choosing the order from a
 * network mode that a version check can override. The init block builds one child session and one
 * child strategy for each source from the shared session. executeProcess calls prepareExecute, may
 * switch the mode, binds each child it runs to this strategy's adapter and waits for it. It then
 * reports loading, success or error through this strategy's own setters, so observers see one
 * combined result. setCallHandler must be called before executing if a baseCall is needed, since
 * nothing else here assigns it.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.call.FoundationCall
import at.torvaria.library.storehouse.model.CacheResponse
import at.torvaria.library.storehouse.model.DataStatus
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.LocalStorageSession
import at.torvaria.library.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.library.storehouse.session.NetworkSession
import kotlinx.coroutines.CoroutineScope
import java.util.Date

/**
 * Combines both sources; useCacheIsPossible reaches only the local child, while the age and debug
 * settings go to the parent and to the children.
 */
class NetworkOrLocalStorageStrategy<T>(
    handler: StrategyHandler.NetworkOrLocalStorage<T>,
    networkMode: NetworkMode,
    useCacheIsPossible: Boolean,
    versionMode: VersionMode,
    localCacheAge: (() -> Date)? = null,
    maxCacheAgeInMs: Long?,
    useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean,
    isDebuggingEnabled: Boolean,
    session: NetworkOrLocalStorageSession<T>
) : Strategy<T>(StorhouseAdapter(), localCacheAge, maxCacheAgeInMs, useLiveDataIfSet, isHandleCallEnabled, isDebuggingEnabled, session) {

    /**
     * Kept as a var because executeProcess can replace it, and the replacement persists for later
     * runs on this instance.
     */
    private var networkMode: NetworkMode = networkMode
    private var versionMode: VersionMode = versionMode

    private var localStorageStrategy: LocalStorageStrategy<T>
    private var networkStrategy: NetworkStrategy<T>

    /**
     * Sets the inherited baseCall and returns this so the call can be chained before execution.
     */
    fun setCallHandler(call: FoundationCall<T>): Strategy<T> {
        baseCall = call
        return this
    }

    init {
        // Each child gets its own session that copies identifier, context, task, logInfo and pref,
        // so both children share the same preferences store.
        val _localStorageSession = LocalStorageSession(
                session.identifier,
                session.context,
                session.task,
                session.logInfo,
                null,
                session.pref)

        val _networkSession = NetworkSession(
                session.identifier,
                session.context,
                session.task,
                session.logInfo,
                null,
                session.pref)

        // The three trailing flags are false here, so the wrapper, not the child, owns those
        // behaviours.
        localStorageStrategy = LocalStorageStrategy(
                handler,
                useCacheIsPossible,
                localCacheAge,
                maxCacheAgeInMs,
                false,
                false,
                false,
                _localStorageSession)
        // Unlike the local child, this one gets false in place of useCacheIsPossible and true for
        // two of its trailing flags.
        networkStrategy = NetworkStrategy(
                handler,
                false,
                localCacheAge,
                maxCacheAgeInMs,
                false,
                true,
                true,
                _networkSession)
    }

    public override suspend fun executeProcess(coroutineScope: CoroutineScope): Response<out T> {
        // Must run before any branching so the parent is set up with this scope.
        super.prepareExecute(coroutineScope)

        // A new data version switches to trying the network first
        if(this.networkMode !is NetworkMode.ForceUpdateFormNetwork) {
            // A forced network mode skips the version check, because it already goes to the
            // network.
            when(this.versionMode) {
                is VersionMode.UpdateByNewVersion -> {
                    // With a null identifier the session's uuid is used, so the version check is
                    // keyed per session.
                    val versionId = (versionMode as VersionMode.UpdateByNewVersion).identifier ?: getSession().identifier.uuid
                    getSession().pref.markForUpdate(versionId)
                    // On a new version the version is marked as handled and the mode changes to
                    // TryUpdateFromNetwork, so the network is tried first.
                    if(getSession().pref.isNewVersion(versionId)) {
                        getSession().pref.isUpdated(versionId)
                        networkMode = NetworkMode.TryUpdateFromNetwork()
                    }
                }
                is VersionMode.Omit -> {}
            }
        }

        when(networkMode) {
            is NetworkMode.TryUpdateFromNetwork -> {
                setLoading(NetworkResponse(loadingStatus = LoadingStatus.LOADING))
                // The network child runs first; a local read happens only if the network result is
                // an error.
                val networkResponse = networkStrategy.bindAdapter(getAdapter()).async(coroutineScope).await()
                // A local error is reported as the final error and the network error is dropped.
                return if(networkResponse.isError) {
                    val localStorageResponse = localStorageStrategy.bindAdapter(getAdapter()).async(coroutineScope).await()
                    when {
                        localStorageResponse.isError -> {
                            setError(localStorageResponse)
                            localStorageResponse
                        }
                        localStorageResponse.isSuccess -> {
                            setSuccess(localStorageResponse)
                            localStorageResponse
                        }
                        else -> throw IllegalArgumentException()
                    }
                } else {
                    // A non-error network response that is not a success throws instead of
                    // returning.
                    when {
                        networkResponse.isSuccess -> {
                            setSuccess(networkResponse)
                            networkResponse
                        }
                        else -> throw IllegalArgumentException()
                    }
                }
            }
            is NetworkMode.ForceUpdateFormNetwork -> {
                setLoading(NetworkResponse(loadingStatus = LoadingStatus.LOADING))
                // Forced mode has no local fallback, so a network error is returned as is.
                val networkResponse = networkStrategy.bindAdapter(getAdapter()).async(coroutineScope).await()
                return when {
                    networkResponse.isError -> {
                        setError(networkResponse)
                        networkResponse
                    }
                    networkResponse.isSuccess -> {
                        setSuccess(networkResponse)
                        networkResponse
                    }
                    else -> throw IllegalArgumentException()
                }
            }
            is NetworkMode.Normal -> {
                setLoading(LocalStorageResponse(loadingStatus = LoadingStatus.LOADING))
                // Called directly rather than through async, so it runs in the current coroutine.
                val localStorageResponse = localStorageStrategy.bindAdapter(getAdapter()).executeProcess(coroutineScope)
                if(localStorageResponse.isSuccess) {
                    if(localStorageResponse is LocalStorageResponse) {
                        // Fresh local data ends the run; STALE local data falls through to the
                        // network.
                        if(localStorageResponse.dataStatus != DataStatus.STALE) {
                            setSuccess(localStorageResponse)
                            return localStorageResponse
                        }
                    }
                    // A CacheResponse is accepted whatever its freshness.
                    if(localStorageResponse is CacheResponse) {
                        setSuccess(localStorageResponse)
                        return localStorageResponse
                    }
                }

                // Reached when local failed, was stale, or was a successful response of another
                // type.
                val networkResponse = networkStrategy.bindAdapter(getAdapter()).executeProcess(coroutineScope)
                return when {
                    // When the network fails, stale but successful local data wins over the
                    // network error.
                    networkResponse.isError and localStorageResponse.isSuccess -> {
                        setSuccess(localStorageResponse)
                        localStorageResponse
                    }
                    networkResponse.isSuccess -> {
                        setSuccess(networkResponse)
                        networkResponse
                    }
                    // Reached only when both sources failed; the network error is the one
                    // reported.
                    networkResponse.isError -> {
                        setError(networkResponse)
                        networkResponse
                    }
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }
}
