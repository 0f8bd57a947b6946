/*
 * Sends a single unsubscribe for a snapshot of the worker's stored topics and converts its result
 * into the storehouse response. The stored set is read once before the call, so topics added while
 * the call runs are not included.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.NetworkResponseConverter

/**
 * Unsubscribes every stored topic, in Firebase and on the push server. The topic for everyone is
 * not among the stored topics and stays subscribed; the stored set itself is left to the caller.
 */
internal class UnsubscribeAllHandler(
    private val worker: FirebasePushNotificationWorker
) : StrategyHandler.Network<PushNotificationServerResponce> {

    /**
     * The request runs in the adapter's scope and is awaited here, so the handler returns only
     * after the server has answered.
     */
    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<out PushNotificationServerResponce> {
        return NetworkResponseConverter.convert(
            worker.unsubscribe(worker.whichTopicIsSet.toList())
                .async(adapter.scope)
                .await()
        )
    }
}
