package at.torvaria.contwisepushlibrary.repository

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.contwisepushlibrary.extension.replaceForFirebase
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
 * Subscribes the identifiers to Firebase topics locally first, then registers the same topic names
 * with the push server for this token.
 */
class FirebasePushNotificationWorkerSubscribe(private val worker: FirebasePushNotificationWorker,
                                              private val identifiers : List<String>) : StrategyHandler.Network<PushNotificationServerResponce> {

    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<PushNotificationServerResponce>): NetworkResponse<out PushNotificationServerResponce> {
        val token = Tasks.await(worker.firebaseMessaging.token)

        val subscribeTasks = ArrayList<Task<Void>>()
        // Firebase topic names are built from the identifiers, and the same converted names go to
        // the server so both sides agree.
        val firebaseIds = identifiers.map { it.replaceForFirebase()}

        firebaseIds.forEach {
            val task = worker.firebaseMessaging.subscribeToTopic(it)
            subscribeTasks.add(task)
        }

        // whenAllComplete waits for every subscription even if some fail, and itself always
        // succeeds, so the subscriptions' own results decide success or failure.
        val subscribeTasksTask = Tasks.whenAllComplete(subscribeTasks);
        Tasks.await(subscribeTasksTask)

        // The server is only told about the topics when the local Firebase subscriptions
        // succeeded; otherwise the first failed subscription's exception, if any, becomes the error.
        if (subscribeTasks.all { it.isSuccessful }) {
            return NetworkResponseConverter.convert(
                    worker.pushNotificationRespotory.subscribeMultibleTopic(token, firebaseIds)
                            .async(adapter.scope)
                            .await()
            )
        } else {
            return Response.errorByNetwork(R.string.generalErrorInfo, subscribeTasks.first { !it.isSuccessful }.exception?.let {
                StorehouseError.LoadFromNetworkFailed(
                        it
                )
            })
        }
    }

}
