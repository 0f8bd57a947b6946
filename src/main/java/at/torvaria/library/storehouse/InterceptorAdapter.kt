/*
 * Open class with no members; any behaviour comes from its subclasses.
 */
package at.torvaria.library.storehouse

open class InterceptorAdapter
