/*
 * Sorts a LinkedHashMap in place by reinserting its entries in comparator order, which resets the
 * iteration order.
 */
package at.torvaria.baselibrary.extenstion

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap

fun <K, V> LinkedHashMap<K, V>.sortedWith(comparator: Comparator<MutableMap.MutableEntry<K, V>>) {
    // The entries are copied first because clear() empties the live entry view.
    val entries = ArrayList(entries)
    entries.let {
        Collections.sort(it, comparator)
        clear()
        it.forEach {
            put(it.key, it.value)
        }
    }
}
