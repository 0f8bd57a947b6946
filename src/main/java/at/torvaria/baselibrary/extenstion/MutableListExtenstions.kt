/*
 * prefix returns a subList view of at most maxLenght items. removeOrNullAt gives null only for an
 * empty list.
 */
package at.torvaria.baselibrary.extenstion

fun <T: Any> List<T>.prefix(maxLenght: Int): List<T> {
    return subList(0, if(maxLenght > size) { size } else { maxLenght })
}

fun <T> MutableList<T>.removeOrNullAt(index: Int):T? {
    return if(isEmpty() == true) {
        null
    } else {
        removeAt(index)
    }
}
