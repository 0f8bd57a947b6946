/*
 * Gets the names of the topics the device is subscribed to, as a network-or-local-storage strategy
 * in which the storehouse library chooses which loader runs. The network path asks the topics web
 * service using the Firebase messaging token. The local path builds the list from the reminder
 * state on the shared worker.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.library.storehouse.R
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response

import com.google.android.gms.tasks.Tasks

import retrofit2.HttpException
import retrofit2.awaitResponse

internal class GetAllSubscribedTopicsHandler(
    private val worker: FirebasePushNotificationWorker
) : StrategyHandler.NetworkOrLocalStorage<List<String>> {

    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<List<String>>): NetworkResponse<out List<String>> {
        // Tasks.await blocks the calling thread until the token task completes and throws if that
        // task fails, so it must not run on the main thread.
        val token = Tasks.await(worker.firebaseMessaging.token)
        return worker.firebaseTopicsApiService
            .loadSubscribedTopics(token, "android_${worker.appVersion}")
            .awaitResponse()
            .let {
                // A success status with a null body is treated as a failure as well, and
                // HttpException wraps the whole response.
                if (it.isSuccessful && it.body() != null) {
                    Response.networkResponse(
                        dataLoaded = it.body()!!
                    )
                } else {
                    Response.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(HttpException(it)))
                }
            }
    }

    override suspend fun loadFromDao(adapter: StorhouseAdapter<List<String>>): LocalStorageResponse<out List<String>> {
        // Keeps the reminders whose names appear in whichTopicIsSet, then adds reminderForAll's
        // name anyway, so the list is never empty. For example, with set {"a"} and reminders "a"
        // and "b", the result is "a" plus reminderForAll's name.
        return worker.whichTopicIsSet.let { topics ->
            val allTopics = worker.reminders.filter {
                topics.contains(it.name)
            }.map {
                it.name
            }.toMutableList()
            allTopics.add(worker.reminderForAll.name)

            allTopics
        }.let {
            Response.localStorageResponse(dataFromLocalStorage = it)
        }
    }
}
