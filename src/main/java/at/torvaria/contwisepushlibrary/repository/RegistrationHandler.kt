/*
 * Registers the messaging token together with the optional extra data, then subscribes to the
 * topic for everyone, all as one simply-execute step. Each call runs async in the adapter's scope
 * and is awaited in turn. The first error is converted and returned, so the subscription happens
 * only after registration succeeds.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.library.storehouse.StorhouseBaseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.model.SimplyExecuteResponse
import at.torvaria.library.storehouse.model.SimplyExecuteResponseConverter

import com.google.android.gms.tasks.Tasks

internal class RegistrationHandler(
    private val worker: FirebasePushNotificationWorker,
    private val data: Map<String, Any>?
) : StrategyHandler.SimplyExecute{

    override suspend fun loadData(adapter: StorhouseBaseAdapter): SimplyExecuteResponse {
        val token = Tasks.await(worker.firebaseMessaging.token)
        val register = worker.pushNotificationRespotory.register(token, data)
            .async(adapter.scope).await()

        if(register.isError) {
            return SimplyExecuteResponseConverter.convert(register)
        }

        // Runs only after a registration without errors.
        val subscribeToTopicAlle = worker.subscribeToTopicAlle()
            .async(adapter.scope).await()
        return if(subscribeToTopicAlle.isError) {
            return SimplyExecuteResponseConverter.convert(subscribeToTopicAlle)
        } else {
            BaseResponse.fromSimplyExecute()
        }
    }
}
