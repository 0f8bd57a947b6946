/*
 * Subscribes the device to the shared reminder topic, first in Firebase and then on the server.
 * The calls run strictly in order: await the messaging token, await the local topic subscription,
 * then send the token and topic name to the repository and convert its reply.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.NetworkResponseConverter

import com.google.android.gms.tasks.Tasks

class FirebasePushNotificationWorkerSubscribeToTopicAll(
        private val worker: FirebasePushNotificationWorker
) : StrategyHandler.Network<PushNotificationServerResponce> {

    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<out PushNotificationServerResponce> {
        val token = Tasks.await(worker.firebaseMessaging.token)

        // Tasks.await throws if the subscription fails, so the server request below is then never
        // sent.
        Tasks.await(worker.firebaseMessaging.subscribeToTopic(worker.reminderForAll.name))

        return NetworkResponseConverter.convert(
                worker.pushNotificationRespotory.subscribeToTopic(token, worker.reminderForAll.name)
                        .async(adapter.scope)
                        .await()
        )
    }

}
