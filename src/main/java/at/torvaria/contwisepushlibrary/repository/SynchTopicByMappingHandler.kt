/*
 * Runs as the network step of a storehouse request. It reads the stored topics from the worker,
 * splits the mapping into keys found and keys not found, and unsubscribes and resubscribes only
 * the found ones. The stored set is rewritten only after both calls succeed, so a failure leaves
 * it as it was.
 */
package at.torvaria.contwisepushlibrary.repository

import at.torvaria.contwisepushlibrary.extension.replaceForFirebase
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response

/**
 * Moves stored topics to new names: each mapping key that is a stored topic is unsubscribed and
 * its value subscribed instead, and the stored set follows. The keys that are not stored topics
 * are the result.
 */
internal class SynchTopicByMappingHandler(
    private val worker: FirebasePushNotificationWorker,
    private val mapping: MutableMap<String, String>
) : StrategyHandler.Network<ArrayList<String>> {

    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<ArrayList<String>>): NetworkResponse<out ArrayList<String>> {
        val topics = worker.whichTopicIsSet
        // Keys are compared in their replaceForFirebase form. For example, with mapping {a→b, c→d}
        // and only a's converted form stored, unFindet is [c] and found is {a→b}.
        val unFindet = ArrayList(mapping.keys.filter { !topics.contains(it.replaceForFirebase()) })
        val found = mapping.filterKeys { !unFindet.contains(it) }
        // When no key matches, nothing is sent and every key comes back as unfound.
        if (found.isEmpty()) {
            return Response.success(unFindet)
        }

        val unsubscribe = worker.unsubscribe(found.keys.map { it.replaceForFirebase() }).async(adapter.scope).await()
        // The subscribe call is skipped when unsubscribing failed, and the failed unsubscribe
        // result then serves as the error below.
        val subscribe = if (unsubscribe.isSuccess) worker.subscribe(found.values.toList()).async(adapter.scope).await() else unsubscribe
        if (!subscribe.isSuccess) {
            return Response.errorByNetwork(subscribe.errorMessage, subscribe.error, subscribe.errorMessageString)
        }

        // The mapping's new names are stored as given, while the old names are removed in their
        // unconverted key form.
        found.forEach { (old, new) ->
            worker.removeGeofenceIsSet(old)
            worker.addGeofenceIsSet(new)
        }
        return Response.success(unFindet)
    }
}
