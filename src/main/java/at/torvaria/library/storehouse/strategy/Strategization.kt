/*
 * Declares two ways to start a strategy with an optional scope: a nullable Deferred of the
 * response, or a Job.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.model.BaseResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

interface Strategization {

    suspend fun async(scope: CoroutineScope? = null): Deferred<BaseResponse>?
    fun launchExecute(scope: CoroutineScope? = null): Job

}
