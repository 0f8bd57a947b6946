/*
 * Runs as the network step of a storehouse request and blocks its thread on Play services tasks.
 * It fetches the messaging token, unsubscribes every identifier from Firebase, waits for all of
 * those tasks, and calls the push server only if none of them failed. That order means the server
 * never loses a topic that Firebase still delivers.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.library.storehouse.R
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.NetworkResponseConverter
import at.torvaria.library.storehouse.model.Response

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Unsubscribes the Firebase topics first, then removes the same topic names from the push server
 * for this token. The identifiers are taken as Firebase and the server know them (as stored or as
 * listed by the server), so they are not converted again.
 */
internal class UnsubscribeHandler(
    private val worker: FirebasePushNotificationWorker,
    private val identifiers: List<String>
) : StrategyHandler.Network<PushNotificationServerResponce> {

    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<out PushNotificationServerResponce> {
        // Tasks.await blocks and must not run on the main thread. If the token task fails, await
        // throws instead of returning an error response.
        val token = Tasks.await(worker.firebaseMessaging.token)

        val unsubscribeTasks = ArrayList<Task<Void>>()
        identifiers.forEach {
            unsubscribeTasks.add(worker.firebaseMessaging.unsubscribeFromTopic(it))
        }
        // whenAllComplete finishes even when some tasks fail, so this only waits; success is
        // checked afterwards. With no identifiers it completes at once, and the server is still
        // called with an empty list.
        Tasks.await(Tasks.whenAllComplete(unsubscribeTasks))

        // The server is only told when every Firebase unsubscription succeeded.
        val failed = unsubscribeTasks.firstOrNull { !it.isSuccessful }
        if (failed != null) {
            // Only the first failure is reported. A failed task without an exception gives an
            // error with no StorehouseError cause.
            return Response.errorByNetwork(R.string.generalErrorInfo, failed.exception?.let {
                StorehouseError.LoadFromNetworkFailed(it)
            })
        }
        // The server call reuses the token fetched above and passes the identifiers unchanged.
        return NetworkResponseConverter.convert(
            worker.pushNotificationRespotory.unsubscribeMultibleTopic(token, identifiers)
                .async(adapter.scope)
                .await()
        )
    }
}
