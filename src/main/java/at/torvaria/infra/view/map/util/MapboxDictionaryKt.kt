/*
 * Reorders a LinkedHashMap in place so that iteration follows the comparator's order.
 */
package at.torvaria.infra.view.map.util

import java.util.Collections

fun <K, V> LinkedHashMap<K, V>.sortedWith(comparator: Comparator<Map.Entry<K,V>>) {
    val list = ArrayList(this.entries)
    Collections.sort(list,comparator)
    // The map is cleared before reinsertion so that insertion order matches the sorted list.
    this.clear()
    for (entry in list) {
        this[entry.key] = entry.value
    }
}
