@file:JvmName("StorhouseAdapterKt")

package at.torvaria.library.storehouse

/**
 * Unchecked cast; throws ClassCastException when this is not a T.
 */
inline fun <reified T:Any> Any.cast():T {
    return this as T
}

inline fun <reified T : Any>Any.isCast():Boolean{
    return this is T
}


/**
 * Appends all elements that are instances of [R] to [destination] and returns it.
 */
public inline fun <reified R, C : MutableCollection<in R>> Iterable<*>.filterIsInstanceTo(destination: C): C {
    for (element in this) if (element is R) destination.add(element)
    return destination
}
