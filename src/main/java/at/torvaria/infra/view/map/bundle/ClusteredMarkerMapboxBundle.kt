/*
 * Holds point features keyed by string for one clustered GeoJSON source, together with the layers
 * that draw them. create builds the source with clustering up to zoom 15 and a radius of 50. It
 * adds, in order, the marker symbols, three circle layers banded by point_count, a count label
 * layer and a hidden info-window layer. put tags each feature with its key, featureCollection
 * copies the current values on every read, and the info-window methods swap the hidden layer's
 * filter to show one feature's bubble or none.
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
import com.mapbox.mapboxsdk.style.expressions.Expression.*
import com.mapbox.mapboxsdk.style.layers.CircleLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.*
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.Source

/**
 * @property features are all Geo Markers (Points)
 */
class ClusteredMarkerMapboxBundle(
    private var features: MutableMap<String, Feature>,
    identifier: String,
    styleLayer: ArrayList<Layer>,
    source: Source,
    priority: Int,
    atLayerIndex: Int?,
) : MapboxBundle(identifier, styleLayer, source, priority, atLayerIndex) {

    companion object {
        fun create(context: Context, identifier: String, priority: Int): ClusteredMarkerMapboxBundle {
            val points: FeatureCollection = FeatureCollection.fromFeatures(listOf())
            // Above zoom 15, points are no longer merged into clusters.
            val options: GeoJsonOptions = GeoJsonOptions().withCluster(true).withClusterMaxZoom(15).withClusterRadius(50)
            val source = GeoJsonSource(identifier, points, options)

            val layers: ArrayList<Layer> = ArrayList()

            // CREATE: layer for the geo-marker (data-points)
            SymbolLayer(LayoutItentification.CLUSTERED_MARKERS, source.id).apply {
                // Marker icons come from each feature's infra-icon-image property, anchored at the
                // bottom, lifted 8 px and scaled by the mag property. Overlap is allowed, so no
                // marker hides another.
                setProperties(
                    PropertyFactory.iconImage(Expression.get("infra-icon-image")),
                    PropertyFactory.iconOpacity(Expression.toNumber(Expression.get("infra-icon-opersity"))),
                    iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconOffset(arrayOf(0f, -8f)),
                    PropertyFactory.iconSize(Expression.division(Expression.get("mag"), Expression.literal(1.0f)))
                )
            }.let { layers.add(it) }


            //Create other Layers...

            // Minimum point count and circle color per cluster layer, ordered from the largest threshold down
            val layerColors = arrayOf(
                intArrayOf(150, ContextCompat.getColor(context, R.color.mapbox_gray)),
                intArrayOf(20, ContextCompat.getColor(context, R.color.mapbox_blue)),
                intArrayOf(0, ContextCompat.getColor(context, R.color.mapbox_gray_dark))
            )

            // Layers for Cicrlular markers with different colors
            for (i in layerColors.indices) {
                // Each band i is filled with its own color. Band 0 takes counts of at least 150,
                // band 1 counts from 20 up to 149, and band 2 counts from 0 up to 19, so a cluster
                // of 35 points draws only in band 1. Unclustered points have no point_count and
                // match no band.
                CircleLayer("cluster-$i", source.id).apply {
                    setProperties(
                        PropertyFactory.circleColor(layerColors[i][1]),
                        PropertyFactory.circleRadius(18f),
                    )

                    val pointCount = toNumber(get("point_count"))
                    setFilter(
                        if (i == 0) {
                            all(
                                has("point_count"),
                                gte(pointCount, Expression.literal(layerColors[i][0]))
                            )
                        } else {
                            all(
                                has("point_count"),
                                gte(pointCount, Expression.literal(layerColors[i][0])),
                                lt(pointCount, Expression.literal(layerColors[i - 1][0]))
                            )
                        }
                    )

                }.let { layers.add(it) }
            }

            // Layer to show the cluster numbers in the middle of the circles
            SymbolLayer(LayoutItentification.CLUSTER_NUMBERS, source.id).apply {
                // Labels each cluster with its point_count in white 12 px text that is never
                // hidden by collision.
                setProperties(
                    textField(Expression.toString(get("point_count"))),
                    textSize(12f),
                    textColor(Color.WHITE),
                    textIgnorePlacement(true),
                    textAllowOverlap(true)
                )
            }.let { layers.add(it) }


            //Create an hidden Layer for the infobox presentation over the geo-markers
            SymbolLayer(LayoutItentification.INFO_WINDOWS, source.id).apply {
                // Bubble images are looked up by each feature's id property and drawn above the
                // marker.
                setProperties(
                    iconImage("{id}"),
                    iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                    iconAllowOverlap(true),
                    iconOffset(arrayOf(-2f,-40f))
                )
                // A constant false filter keeps the layer empty until showInfoWindowsByFeature
                // changes it.
                setFilter(literal(false))
            }.let { layers.add(it) }

            return ClusteredMarkerMapboxBundle(mutableMapOf(), identifier, layers, source, priority, null)
        }
    }

    object FeatureAttributeKey {
        const val IDENTIFIER: String = "identifier"
    }

    /**
     * These ids must match the layer ids that ServiceObjectMapView queries on tap.
     */
    object LayoutItentification {
        const val CLUSTERED_MARKERS: String = "polylineMarkers-markers"
        const val CIRCLES: String = "clusteredMarker-clusterCircles"
        const val CLUSTER_NUMBERS: String = "clusteredMarker-clusterNumbers"
        const val INFO_WINDOWS: String = "clusteredMarker-infowindow"
    }

    /**
     * Add feature to bundle
     * @param identifier Feature id
     * @param feature Geo object to add
     */
    fun put(identifier: String, feature: Feature) {
        // Overwrites the feature's identifier property with the key; a repeated key replaces the
        // earlier feature.
        feature.addStringProperty(FeatureAttributeKey.IDENTIFIER, identifier)
        this.features[identifier] = feature
    }

    /**
     * Remove feature from bundle
     * @param identifier Feature id
     */
    fun remove(identifier: String) {
        this.features.remove(identifier)
    }

    /**
     * Requires the info-window layer in styleLayer because of the !!; the new filter is applied to
     * that layer object.
     */
    fun hideAllInfoWindows() {
        (styleLayer.find { it.id == LayoutItentification.INFO_WINDOWS } as? SymbolLayer)!!.withFilter(literal(false))
    }

    /**
     * Shows the bubble only for features whose identifier equals the given feature's: for
     * identifier "12", only the feature put under "12" passes.
     */
    fun showInfoWindowsByFeature(feature: Feature) {
        (styleLayer.find { it.id == LayoutItentification.INFO_WINDOWS } as? SymbolLayer)!!.withFilter(
            Expression.switchCase(
                eq(get(FeatureAttributeKey.IDENTIFIER), feature.getStringProperty(FeatureAttributeKey.IDENTIFIER)),
                literal(true),
                literal(false)
            )
        )
    }

    /**
     * Same effect as hideAllInfoWindows.
     */
    fun resetAppearanceOfSelectedElements() {
        (styleLayer.find { it.id == LayoutItentification.INFO_WINDOWS } as? SymbolLayer)!!.withFilter(literal(false))
    }


    /**
     * Get feature collection
     * @return Feature collection
     */
    @get:Synchronized
    override val featureCollection: FeatureCollection get() = FeatureCollection.fromFeatures(ArrayList(features.values))

    /**
     * Drops every feature; the layers and the source object stay.
     */
    override fun clear() {
        this.features.clear()
    }
}
