/*
 * Base class for strategies that produce a Response of T. async runs executeProcess on the Main
 * dispatcher. Subclasses report progress through setLoading, setSuccess and setError. When call
 * handling is on, each report goes to the call and, if useLiveDataIfSet is set, also to the
 * session's Task. Cache freshness comes from getCacheAge and isCacheToStale.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StorhouseBaseAdapter
import at.torvaria.library.storehouse.call.FoundationCall
import at.torvaria.library.storehouse.logger.error
import at.torvaria.library.storehouse.logger.success
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.Session
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class Strategy<T> internal constructor(
    adapter: StorhouseAdapter<T>,
    protected var localCacheAge: (() -> Date?)? = null,
    protected var maxCacheAgeInMs: Long?,
    protected var useLiveDataIfSet: Boolean,
    isHandleCallEnabled: Boolean, isDebuggingEnabled: Boolean,
    session: Session<T>
) :
    BaseStrategy(
        isHandleCallEnabled,
        isDebuggingEnabled,
        adapter,
        session
    ) {

    /**
     * Safe cast, so this yields null when no call is set or the base call is not a FoundationCall.
     */
    fun getCall(): FoundationCall<T>? = baseCall as? FoundationCall<T>

    @Suppress("UNCHECKED_CAST")
    fun getSession(): Session<T> = baseSession as Session<T>

    @Suppress("UNCHECKED_CAST")
    fun getAdapter(): StorhouseAdapter<T> = baseAdapter as StorhouseAdapter<T>

    fun getLiveData(): Response<T>? = getSession().task?.value

    /**
     * Returns false when the session has no task.
     */
    fun isLiveDataOutOfDate(): Boolean = getSession().task?.isOutOfDate() ?: false

    /**
     * Returns this so it can be chained after construction.
     */
    fun bindAdapter(adapter: StorhouseBaseAdapter): Strategy<T> {
        getAdapter().bindAdapter(adapter)
        return this
    }

    /**
     * The local callback takes priority, and any exception it throws is treated as "no date". Then
     * the dataAge of the task's last stored response is used, so the result is null only when
     * neither source has a date.
     */
    protected fun getCacheAge(): Date? {
        val localDate: Date? = try {
            localCacheAge?.invoke()
        } catch (throwable: Throwable) {
            null
        }

        return localDate
            ?: getLiveData()?.dataAge
    }

    /**
     * Example: with maxCacheAgeInMs 60000 and a cache 90000 ms old, 90000 > 60000 gives true. An
     * age of exactly 60000 is not stale. A null date or a null limit always gives false.
     */
    protected fun isCacheToStale(cacheDate: Date?): Boolean {
        if (cacheDate != null && maxCacheAgeInMs != null) {
            val isToStale = Date().time - cacheDate.time > maxCacheAgeInMs!!
            return isToStale
        }
        return false
    }

    /**
     * The task's outdated flag is cleared before observers are notified and the response is
     * stored. The call is notified even when live data is off. Debug logging depends only on
     * isDebuggingEnabled.
     */
    protected fun setSuccess(response: Response<out T>) {
        if (isHandleCallEnabled) {
            if (useLiveDataIfSet) {
                getSession().task?.markAsUpdated()
                getSession().task?.on(ResponseListener.Success(response, this), response)
            }
            getCall()?.success(response, this)
        }

        if (isDebuggingEnabled) {
            this.success(response)
        }
    }

    protected fun setError(response: Response<out T>) {
        if (isHandleCallEnabled) {
            if (useLiveDataIfSet) {
                getSession().task?.markAsUpdated()
                getSession().task?.on(ResponseListener.Error(response, this), response)
            }
            getCall()?.error(response, this)
        }

        if (isDebuggingEnabled) {
            this.error(response)
        }
    }

    /**
     * Unlike success and error, loading does not store the response in the task or touch its
     * outdated flag.
     */
    protected fun setLoading(response: Response<out T>) {
        if (isHandleCallEnabled) {
            if (useLiveDataIfSet) {
                getSession().task?.on(ResponseListener.Loading(response, this))
            }
            getCall()?.loading(response, this)
        }

        if (isDebuggingEnabled) {
        }
    }

    /**
     * Falls back to the strategy's own scope when none is given. Running on Main matters because
     * Task.on sets the LiveData value directly, which must happen on the main thread.
     */
    override suspend fun async(scope: CoroutineScope?): Deferred<Response<out T>> = (scope ?: this.scope).async(Dispatchers.Main) { executeProcess(this) }

    override abstract suspend fun executeProcess(scope: CoroutineScope): Response<out T>
}
