package at.torvaria.infra.view.map.util

import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

/**
 * Superclass all abstract mapbox binde implementation
 */
abstract class MapboxBundle(
    override var identifier : String,
    override var styleLayer : ArrayList<Layer>,
    override var source:Source,
    override var priority:Int,
    override var atLayerIndex:Int?
): MapboxBundleableMaker {

    /**
     * get the specific type of a layer
     * @return instance of the layer otherwise null
     */
    inline fun <reified S : Layer> getLayer(id:String): S? {
        for (value in styleLayer) {
            if (value.id == id) {
                // Stops at the first layer whose id matches. If that layer is not an S, the result
                // is null, even when a later layer with the same id would fit.
                return value as? S
            }
        }
         return null;
    }

}
