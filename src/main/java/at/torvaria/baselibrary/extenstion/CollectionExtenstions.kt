/*
 * Copies any collection into a new ArrayList in its iteration order.
 */
package at.torvaria.baselibrary.extenstion

fun <T> Collection<T>.toArrayList(): ArrayList<T> {
    return ArrayList(this)
}
