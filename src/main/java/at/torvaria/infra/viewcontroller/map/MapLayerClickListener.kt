/*
 * Click listener that picks the map's base layer: a custom layer when a config list is given,
 * otherwise the ortho layer for key "ortho", else the default layer. Each layer gets an action
 * that reloads service objects and tasks.
 */
package at.torvaria.infra.viewcontroller.map

import android.view.View
import at.torvaria.baselibrary.dao.model.resource.MapLayerConfig

internal class MapLayerClickListener(
    val config: List<MapLayerConfig>?, val mapFragment: MapFragment,
    val key: String?
) : (View) -> Unit {
    override fun invoke(p1: View) {
        // A non-null config wins even when key is "ortho".
        if (config != null) {
            mapFragment.binding.mapView.showCustomLayerWithMapConfig(
                config,
                ReloadCustomLayerAction(mapFragment)
            )
        } else if (key == "ortho") {
            mapFragment.binding.mapView.showOrthoLayer(ReloadOrthoLayerAction(mapFragment))
        } else {
            mapFragment.binding.mapView.showDefaultLayer(ReloadDefaultLayerAction(mapFragment))
        }
    }

}
