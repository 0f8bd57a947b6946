/*
 * Reload callback for the ortho layer that reloads service objects and tasks on the fragment.
 */
package at.torvaria.infra.viewcontroller.map

internal class ReloadOrthoLayerAction(val mapFragment: MapFragment): () -> Unit {
    override fun invoke() {
        mapFragment.loadServiceObjectsAndTasks()
    }
}
