/*
 * Declares a setup step, prepareExecute, and the suspending executeProcess that yields a
 * BaseResponse.
 */
package at.torvaria.library.storehouse.strategy

import at.torvaria.library.storehouse.model.BaseResponse

import kotlinx.coroutines.CoroutineScope

interface StrategizationMaker {

    fun prepareExecute(scope: CoroutineScope)
    suspend fun executeProcess(scope: CoroutineScope): BaseResponse

}
