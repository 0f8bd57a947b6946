/*
 * Reload callback for the default layer that reloads service objects and tasks on the fragment.
 */
package at.torvaria.infra.viewcontroller.map

internal class ReloadDefaultLayerAction(val mapFragment: MapFragment): () -> Unit {
    override fun invoke() {
        mapFragment.loadServiceObjectsAndTasks()
    }
}
