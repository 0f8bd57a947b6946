/*
 * Builds the raster layer for the custom map. For a given source it returns a one-element list
 * holding a RasterLayer that draws that source within the zoom range taken from the supplied
 * MapLayerConfig.
 */
package at.torvaria.infra.view.map

import at.torvaria.baselibrary.dao.model.resource.MapLayerConfig

import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.sources.Source

class CustomMapRasterLayerFactory(private val mapLayerConfig: MapLayerConfig) :
    ((Source) -> ArrayList<Layer>) {
    /**
     * The layer id is fixed, so a style can hold only one layer built here, because Mapbox rejects
     * a layer whose id is already in the style.
     */
    override operator fun invoke(source: Source): ArrayList<Layer> {
        return arrayListOf<Layer>().apply {
            add(RasterLayer("style-custom-map", source.id).apply {
                // Outside minZoom..maxZoom the layer is not rendered; with 10 and 16, for example,
                // it is hidden at zoom 8.
                minZoom = mapLayerConfig.minZoom
                maxZoom = mapLayerConfig.maxZoom
            })
        }
    }
}
