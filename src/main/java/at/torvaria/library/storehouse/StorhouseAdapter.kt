/*
 * Generic adapter whose type parameter adds nothing to the base adapter.
 */
package at.torvaria.library.storehouse

open class StorhouseAdapter<T>: StorhouseBaseAdapter()
