package at.torvaria.infra.view.map.util

import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

/**
 * A bundle of mapbox style layers together with their source.
 */
interface MapboxBundleableMaker{
    var identifier: String
    var styleLayer: ArrayList<Layer>
    var source: Source
    var priority: Int
    /**
     * When not null, sort() inserts every layer of the bundle at this index. When null, the layers
     * go below the location accuracy layer, or on top if that layer is absent.
     */
    var atLayerIndex:Int?

    val featureCollection: FeatureCollection
    fun clear()
}
