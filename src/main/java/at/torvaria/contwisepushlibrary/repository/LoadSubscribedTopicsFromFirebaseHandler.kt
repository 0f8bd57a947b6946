/*
 * Loads the subscribed topic names from the topics web service only, with no local fallback. The
 * request sends the Firebase messaging token and the version string "android_" followed by
 * appVersion.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.library.storehouse.R
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response

import com.google.android.gms.tasks.Tasks

import retrofit2.HttpException
import retrofit2.awaitResponse

internal class LoadSubscribedTopicsFromFirebaseHandler(private val worker: FirebasePushNotificationWorker) :
    StrategyHandler.Network<List<String>> {

    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<List<String>>): NetworkResponse<out List<String>> {
        // Blocks until the token is available. If the token task fails, this throws instead of
        // returning an error response.
        val token = Tasks.await(worker.firebaseMessaging.token)
        return worker.firebaseTopicsApiService
            .loadSubscribedTopics(token, "android_${worker.appVersion}")
            .awaitResponse()
            .let {
                // A non-success status or a null body produces errorByNetwork with the generic
                // message resource.
                if (it.isSuccessful && it.body() != null) {
                    Response.networkResponse(dataLoaded = it.body()!!)
                } else {
                    Response.errorByNetwork(R.string.generalErrorInfo, StorehouseError.LoadFromNetworkFailed(
                        HttpException(it)
                    ))
                }
            }
    }
}
