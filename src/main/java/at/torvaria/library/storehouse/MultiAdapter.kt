/*
 * Collects several Response objects under string keys during one adapter run and lets callers read
 * them back by key or by the runtime type of their data. LinkedHashMap keeps insertion order, so
 * the type-based lookups return the earliest matching entry. prepare clears the map after the base
 * preparation, so results from one run never carry over to the next.
 */
package at.torvaria.library.storehouse

import at.torvaria.library.storehouse.call.Callable
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.BaseStrategy
import kotlinx.coroutines.CoroutineScope

open class MultiAdapter<T> : StorhouseAdapter<T>() {
    var responseList: MutableMap<String, Response<*>> = LinkedHashMap()

    fun <S> dissolve(identifier: String): Response<S> {
        val element = responseList[identifier] ?: throw IllegalArgumentException()

        // The cast to Response<S> is unchecked, so a wrong S only fails later, where the data is
        // used.
        return if (element is Response<*>) element as Response<S>
        else
            throw IllegalArgumentException()

    }

    inline fun <reified S> dissolve(): Response<S> {
        val element = responseList.entries.firstOrNull { it.value.data is S } ?: throw IllegalArgumentException()
        return element.value as Response<S>
    }

    /**
     * Same search as dissolve(), but returns null instead of throwing when no entry matches.
     */
    inline fun <reified S> dissolveOrNull(): Response<S>? {
        val response = responseList.entries
                .firstOrNull { it.value.data is S }?.value ?: return null

        return response as Response<S>
    }

    inline fun <reified S> dissolveOfArrayList(): Response<ArrayList<S>> {
        val element = responseList.entries
                .firstOrNull {
                    // Only the first element is tested. An empty collection never matches, and a
                    // mixed list matches on its first item, e.g. [S, Other].
                    if (it.value.data is Collection<*>) {
                        val firstElement = (it.value.data as Collection<*>).firstOrNull()
                        firstElement is S
                    } else false
                } ?: throw IllegalArgumentException()

        return element.value as Response<ArrayList<S>>
    }

    inline fun <reified S> dissolveOfArrayListOrNull(): Response<ArrayList<S>>? {
        val response = responseList.entries
                .firstOrNull {
                    if (it.value.data is Collection<*>) {
                        val firstElement = (it.value.data as Collection<*>).firstOrNull()
                        firstElement is S
                    } else false
                }?.value ?: return null

        return response as Response<ArrayList<S>>
    }

    override fun prepare(newCall: Callable?, scope: CoroutineScope, strategy: BaseStrategy) {
        super.prepare(newCall, scope, strategy)
        responseList.clear()
    }
}
