package at.torvaria.infra.view.map.bundle

import at.torvaria.infra.view.map.util.MapboxBundle

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

/**
 * A general bundle whose layers come from a style function that receives the source.
 */
class InfraMapboxBundle(
    var features: MutableMap<String, Feature>,
    identifier: String,
    styleLayer: ArrayList<Layer>,
    source: Source,
    priority: Int,
    atLayerIndex: Int?,
) : MapboxBundle(identifier, styleLayer, source, priority, atLayerIndex) {

    /**
     * The style lambda runs once here and is given the same source that the bundle keeps.
     */
    constructor(
        identifier: String,
        source: Source,
        priority: Int = 1000,
        atLayerIndex: Int? = null,
        style: (source: Source) -> ArrayList<Layer>
    ) : this(
        mutableMapOf(),
        identifier,
        style(source),
        source,
        priority,
        atLayerIndex,
    )

    class FeatureAttributeKey {
        companion object {
            val IDENTIFIER: String = "identifier"
        }

    }


    /**
     * Add feature to bundle; the feature is tagged with this bundle's identifier
     * @param identifier Feature id
     * @param feature Geo object to add
     */
    fun put(identifier: String, feature: Feature) {
        // Every feature is tagged with the bundle identifier, not its own key, so each feature in
        // one bundle shares the same tag.
        feature.addStringProperty(FeatureAttributeKey.IDENTIFIER, this.identifier)
        // A repeated key replaces the earlier feature.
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
     * Get feature collection
     * @return Feature collection
     */
    override val featureCollection: FeatureCollection get() = FeatureCollection.fromFeatures(ArrayList(features.values))

    /**
     * Clear feature list
     */
    override fun clear() {
        this.features.clear()
    }
}
