/*
 * Brings the server's topic list into line with the locally chosen topics. A pending new
 * registration runs first, and its error ends the sync. The server list is then refetched and
 * compared with the local topics plus the shared reminder topic. Any differences become
 * unsubscribe and subscribe requests that run concurrently.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.library.storehouse.StorhouseBaseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.BaseResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.model.SimplyExecuteResponse
import at.torvaria.library.storehouse.model.SimplyExecuteResponseConverter
import at.torvaria.library.storehouse.strategy.NetworkMode

import java.net.URLDecoder

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

class FirebasePushNotificationWorkerSyncServer(
        private val worker: FirebasePushNotificationWorker,
        private val data: Map<String, Any>?
) : StrategyHandler.SimplyExecute {

    override suspend fun loadData(adapter: StorhouseBaseAdapter): SimplyExecuteResponse {
        if (worker.mustNewRegistration) {
            val registration = worker.registration(data).async(adapter.scope).await()
            if (registration.isError) {
                return SimplyExecuteResponseConverter.convert(registration)
            }
            // as after a new token: a successful registration ends the need for one
            worker.mustNewRegistration = false
        }

        val allSubscribedTopics = worker.getAllSubscribedTopics(NetworkMode.ForceUpdateFormNetwork())
                .async(adapter.scope)
                .await()

        // If the refetch yields no topic list, that response is converted and returned, and
        // nothing is changed.
        val serverTopics = allSubscribedTopics
                .data
                ?.sorted()
                ?: return SimplyExecuteResponseConverter.convert(allSubscribedTopics)

        val locSubscribedTopics = worker.whichTopicIsSet
                .toMutableList()
                .apply {
                    add(worker.reminderForAll.name)
                }
                .sorted()


        // Both lists are sorted, so the same topics in any order match: server [a, all] and local
        // [all, a] need no requests.
        if (serverTopics.toTypedArray().contentEquals(locSubscribedTopics.toTypedArray())) {
            return BaseResponse.fromSimplyExecute()
        }

        val deffered = mutableListOf<Deferred<Response<out PushNotificationServerResponce>>>()

        // Example: server [a, b, all] and local [a, c, all] give unsubscribe [b] and subscribe
        // [c].
        val unsubscribeTopic = serverTopics.filter { !locSubscribedTopics.contains(it) }

        if (unsubscribeTopic.isNotEmpty()) {
            deffered.add(worker.unsubscribe(unsubscribeTopic).async(adapter.scope))
        }

        val subscribeTopic = locSubscribedTopics.filter { !serverTopics.contains(it) }

        if (subscribeTopic.isNotEmpty()) {
            // The local names are stored in Firebase form; subscribe converts them once more, so
            // they are handed over decoded.
            deffered.add(worker.subscribe(subscribeTopic.map { URLDecoder.decode(it, "UTF-8") }).async(adapter.scope))
        }

        // Lists that differ only in duplicates, such as [a, a] and [a], produce no requests and
        // end here.
        if (deffered.isEmpty()) {
            return BaseResponse.fromSimplyExecute()
        }

        // Results keep list order, so a failed unsubscribe is reported before a failed subscribe.
        return deffered.awaitAll()
                .find { !it.isSuccess }
                ?.let { SimplyExecuteResponseConverter.convert(it) }
                ?: BaseResponse.fromSimplyExecute()
    }

}
