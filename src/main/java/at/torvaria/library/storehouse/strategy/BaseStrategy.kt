/*
 * Base for storage strategies: launchExecute and async run the subclass's executeProcess on the
 * main dispatcher, in the caller's scope or the strategy's own scope. The set* helpers report
 * results to the optional call handler and, when debugging is on, to the logger. onDestroy cancels
 * the job behind the own scope.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.StorhouseBaseAdapter
import at.torvaria.library.storehouse.call.BaseCall
import at.torvaria.library.storehouse.logger.LivestyleLogger
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable
import at.torvaria.library.storehouse.logger.StorehouseLogger
import at.torvaria.library.storehouse.logger.error
import at.torvaria.library.storehouse.logger.success
import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.session.BaseSession

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class BaseStrategy(
    protected var isHandleCallEnabled: Boolean,
    protected var isDebuggingEnabled: Boolean,
    protected var baseAdapter: StorhouseBaseAdapter,
    protected var baseSession: BaseSession,
) : Strategization, StrategizationMaker, StorehouseLogger {

    /**
     * Optional handler that subclasses assign; when it is null, the set* helpers skip the handler
     * and only logging can happen.
     */
    protected var baseCall: BaseCall? = null

    override val lgLivestyleLogger: LivestyleLogger = LivestyleLogger()

    override val lgResonsible: StorehouseLoggable?
        get() {
            return baseSession.overseer
        }

    override val lgLogInfo: LoggableInfo
        get() {
            return baseSession.logInfo
        }

    private val job: CompletableJob = Job()
    protected val scope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Resets the logger before each run and hands the current call and scope to the adapter, so
     * baseCall must be assigned before this runs.
     */
    override fun prepareExecute(scope: CoroutineScope) {
        lgLivestyleLogger.reset()
        baseAdapter.prepare(this.baseCall, scope, this)
    }

    abstract override suspend fun executeProcess(scope: CoroutineScope): BaseResponse

    /**
     * Runs executeProcess in a new coroutine on Main and discards its response; that coroutine's
     * own scope is passed on, not the outer one.
     */
    override fun launchExecute(scope: CoroutineScope?): Job {
        return (scope ?: this.scope).launch(Dispatchers.Main) {
            executeProcess(this)
        }
    }

    override suspend fun async(scope: CoroutineScope?): Deferred<out BaseResponse> {
        return (scope ?: this.scope).async(Dispatchers.Main) {
            executeProcess(this)
        }
    }

    protected fun setSuccess(response: BaseResponse) {
        if (isHandleCallEnabled) {
            this.baseCall?.success(response, this@BaseStrategy)
        }

        if (isDebuggingEnabled) {
            this.success(response)
        }
    }

    protected fun setError(response: BaseResponse) {
        if (isHandleCallEnabled) {
            this.baseCall?.error(response, this@BaseStrategy)
        }

        if (isDebuggingEnabled) {
            this.error(response)
        }
    }

    /**
     * Loading goes only to the call handler and is never logged, unlike success and error.
     */
    protected fun setLoading(response: BaseResponse) {
        if (isHandleCallEnabled) {
            this.baseCall?.loading(response, this@BaseStrategy)
        }
    }

    fun onDestroy() {
        job.cancel()
    }

}
