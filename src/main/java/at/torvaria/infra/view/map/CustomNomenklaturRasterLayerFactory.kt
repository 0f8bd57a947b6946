/*
 * Builds the nomenklatur raster layer. For a given source it returns a one-element list holding a
 * RasterLayer that draws that source, limited to the zoom range from the supplied MapLayerConfig.
 */
package at.torvaria.infra.view.map

import at.torvaria.baselibrary.dao.model.resource.MapLayerConfig

import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.sources.Source

class CustomNomenklaturRasterLayerFactory(private val nomenklaturLayerConfig: MapLayerConfig) :
    ((Source) -> ArrayList<Layer>) {
    /**
     * The id "style-nomenklatur" is fixed and differs from the custom map layer's id, so both
     * rasters can sit in one style.
     */
    override operator fun invoke(source: Source): ArrayList<Layer> {
        return arrayListOf<Layer>().apply {
            add(RasterLayer("style-nomenklatur", source.id).apply {
                // With minZoom 12 and maxZoom 18, the layer shows only between zoom 12 and 18.
                minZoom = nomenklaturLayerConfig.minZoom
                maxZoom = nomenklaturLayerConfig.maxZoom
            })
        }
    }
}
