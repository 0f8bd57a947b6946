/*
 * Builds a clustered marker overlay from a GeoJSON source with clustering turned on. The layers
 * are a marker icon layer, three cluster circle layers banded by point count, a cluster count
 * label and an info window layer that starts hidden. Callers keep a map of features keyed by
 * identifier through put and remove, and featureCollection hands a snapshot of that map to the
 * source. The info window layer is switched by replacing its filter, either to show the window
 * only for the feature whose identifier property matches or to hide all windows.
 */
package at.torvaria.infra.view.map.bundle

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import at.torvaria.infra.R
import at.torvaria.infra.view.map.util.MapboxBundle
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.all
import com.mapbox.mapboxsdk.style.expressions.Expression.division
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.gte
import com.mapbox.mapboxsdk.style.expressions.Expression.has
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.lt
import com.mapbox.mapboxsdk.style.expressions.Expression.switchCase
import com.mapbox.mapboxsdk.style.expressions.Expression.toNumber
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textIgnorePlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.Source

class TaskClusteredMarkerMapboxBundle(
    private var features: MutableMap<String, Feature>,
    identifier: String,
    styleLayer: ArrayList<Layer>,
    source: Source,
    priority: Int,
    atLayerIndex: Int?
) : MapboxBundle(identifier, styleLayer, source, priority, atLayerIndex) {

    companion object {
        /**
         * Creates the source, the layers and an empty feature map together. The layer list is
         * ordered icons, circles, count labels, then info windows, and no layer index is given.
         */
        fun create(context: Context, identifier: String, priority: Int): TaskClusteredMarkerMapboxBundle {
            // With clustering enabled, Mapbox merges nearby points into cluster features that
            // carry a point_count property, which the circle and label layers filter on and
            // display.
            val source = GeoJsonSource(identifier, FeatureCollection.fromFeatures(emptyList<Feature>()), GeoJsonOptions().withCluster(true))

            val layers = arrayListOf<Layer>()

            // Create a symbollayer for the marker icons
            val iconLayerMarkers = SymbolLayer(LayoutItentification.CLUSTERED_MARKERS, source.id).apply {
                // Icon, opacity and size come from each feature's own properties. Size is mag
                // divided by 1.0, so mag acts directly as the scale. The image sits above its
                // point, anchored at its bottom and shifted up 8 pixels.
                setProperties(
                    PropertyFactory.iconImage(get("infra-icon-image")),
                    PropertyFactory.iconOpacity(toNumber(get("infra-icon-opersity"))),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconOffset(arrayOf(0f, -8f)),
                    PropertyFactory.iconSize(
                        division(
                            get("mag"), literal(1.0f)
                        )
                    )
                )
            }
            layers.add(iconLayerMarkers)

            // create 3 circles in different colors, each for a range of point counts
            val clusterCircleColorsAndSteps = arrayOf(
                intArrayOf(
                    150,
                    ContextCompat.getColor(context, R.color.mapbox_gray)
                ),
                intArrayOf(
                    20,
                    ContextCompat.getColor(context, R.color.mapbox_blue)
                ),
                intArrayOf(
                    0,
                    ContextCompat.getColor(context, R.color.mapbox_gray_dark)
                )
            )
            // Row 0 has only a lower bound, so it catches 150 and up. Example: a cluster of 35
            // fails row 0 (35 < 150) and matches row 1 (20 ≤ 35 < 150), so it is drawn blue; a
            // cluster of 7 matches row 2 (0 ≤ 7 < 20).
            clusterCircleColorsAndSteps.forEachIndexed { index, step ->
                val circleLayer = CircleLayer("taskCluster-$index", source.id)
                circleLayer.setProperties(
                    PropertyFactory.circleColor(step[1].toInt()),
                    PropertyFactory.circleRadius(18f)
                )
                val pointCountProperty = toNumber(get("point_count"))
                val filter: Expression =
                    if (index == 0) {
                        // has(point_count) limits the circles to cluster features, so single
                        // markers get no circle.
                        all(
                            has("point_count"),
                            gte(
                                pointCountProperty,
                                literal(step[0])
                            )
                        )
                    } else {
                        all(
                            has("point_count"),
                            gte(pointCountProperty, literal(step[0])),
                            lt(pointCountProperty, literal(clusterCircleColorsAndSteps[index - 1][0]))
                        )
                    }
                circleLayer.setFilter(filter)
                layers.add(circleLayer)
            }

            // create a number label for the clusters
            val clusterNumber = SymbolLayer(LayoutItentification.CLUSTER_NUMBERS, source.id).apply {
                setProperties(
                    textField(Expression.toString(get("point_count"))),
                    textSize(12f),
                    textColor(Color.WHITE),
                    textIgnorePlacement(true),
                    textAllowOverlap(true)
                )
            }
            layers.add(clusterNumber)

            // The image name is taken from each feature's id property through token substitution,
            // so a matching image must exist in the style. The false filter keeps every window
            // hidden until showInfoWindowsByFeature replaces it.
            val infowindow = SymbolLayer(LayoutItentification.INFO_WINDOWS, source.id)
                .withProperties(
                    iconImage("{id}"),
                    iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                    iconAllowOverlap(true),
                    iconOffset(arrayOf(-2f, -40f))
                )
                .withFilter(literal(false))

            layers.add(infowindow)

            return TaskClusteredMarkerMapboxBundle(mutableMapOf(), identifier, layers, source, priority, null)
        }
    }

    object FeatureAttributeKey {
        const val IDENTIFIER = "identifier"
    }

    /**
     * Writes the identifier onto the given feature object itself and replaces any entry with the
     * same key, so putting an identifier twice keeps only the newer feature.
     */
    fun put(identifier: String, feature: Feature) {
        feature.addStringProperty(FeatureAttributeKey.IDENTIFIER, identifier)
        features[identifier] = feature
    }

    fun remove(identifier: String) {
        features.remove(identifier)
    }

    object LayoutItentification {
        const val CLUSTERED_MARKERS = "task_polylineMarkers-markers"
        const val CIRCLES = "task_clusteredMarker-clusterCircles"
        const val CLUSTER_NUMBERS = "task_clusteredMarker-clusterNumbers"
        const val INFO_WINDOWS = "task_clusteredMarker-infowindow"
    }

    fun hideAllInfoWindows() {
        // The !! throws if the style layers lack the info window layer; create always adds it.
        val infowinds = (styleLayer.find { it.id == LayoutItentification.INFO_WINDOWS } as? SymbolLayer)!!
        infowinds.withFilter(literal(false))
    }

    /**
     * Matches on the identifier property that put wrote, so the feature passed in should be one
     * that went through put.
     */
    fun showInfoWindowsByFeature(feature: Feature) {
        val infowinds = (styleLayer.find { it.id == LayoutItentification.INFO_WINDOWS } as? SymbolLayer)!!
        infowinds.withFilter(
            switchCase(
                eq(get(FeatureAttributeKey.IDENTIFIER), feature.getStringProperty(FeatureAttributeKey.IDENTIFIER)),
                literal(true),
                literal(false)
            )
        )
    }

    /**
     * Has the same effect as hideAllInfoWindows: every info window is hidden again.
     */
    fun resetAppearanceOfSelectedElements() {
        val infowinds = (styleLayer.find { it.id == LayoutItentification.INFO_WINDOWS } as? SymbolLayer)!!
        infowinds.withFilter(literal(false))
    }

    /**
     * The getter is synchronized on the instance and copies the map values into a new list, so
     * later calls to put or remove do not change a collection already returned.
     */
    @get:Synchronized
    override val featureCollection: FeatureCollection get() {
        return FeatureCollection.fromFeatures(features.values.toList())
    }

    /**
     * Empties the map but leaves the info window filter as it is.
     */
    override fun clear() {
        features.clear()
    }
}
