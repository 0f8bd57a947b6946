/*
 * Marker types for an adapter's handling mode, stored through its handler() call.
 */
package at.torvaria.library.storehouse

sealed class SpecialHandlerType {
    class Normal:SpecialHandlerType()
    class GiveUp:SpecialHandlerType()
}
