/*
 * Reload callback for the custom layer that reloads service objects and tasks on the fragment.
 */
package at.torvaria.infra.viewcontroller.map

internal class ReloadCustomLayerAction(val mapFragment: MapFragment): () -> Unit {
    override fun invoke() {
        mapFragment.loadServiceObjectsAndTasks()
    }
}
