/*
 * Adds nothing to BaseCall, and TypelessCall extends it for untyped callbacks.
 */
package at.torvaria.library.storehouse.call

abstract class TypelessFoundationCall : BaseCall()
