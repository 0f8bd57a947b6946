/*
 * Closed set of three stateless marker modes, distinguished by type.
 */
package at.torvaria.library.storehouse.strategy

sealed class NetworkMode {
    class Normal : NetworkMode()
    class TryUpdateFromNetwork : NetworkMode()
    class ForceUpdateFormNetwork : NetworkMode()
}
