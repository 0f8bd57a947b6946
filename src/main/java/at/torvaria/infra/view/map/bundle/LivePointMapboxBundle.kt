/*
 * Holds up to three line tracks for a live position display and turns them into one GeoJSON
 * feature collection for the bundle's source. The tracks are a network track, a cached location
 * track and a growing list of current positions. Callers fill them through putNetworktrack,
 * putLocationserviceCash and appendCurrentPosition. Each read of featureCollection rebuilds the
 * current line and joins the tracks end to start with short connector lines, and clear empties all
 * three tracks at once.
 */
package at.torvaria.infra.view.map.bundle

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.view.map.util.MapboxBundle
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class LivePointMapboxBundle(
    identifier: String,
    styleLayer: ArrayList<Layer>,
    source: Source,
    priority: Int,
    atLayerIndex: Int?
) : MapboxBundle(identifier, styleLayer, source, priority, atLayerIndex) {
    class FeatureIdentifier {
        companion object {
            val CURRENT = "current"
            val LOCATIONSERVICE_CASH = "locationservice-cash"
            val NETWORK_TRACK = "networktrack"
        }
    }

    /**
     * Builds the layer list by passing the source to the style function, so the layers can refer
     * to that source; priority defaults to 1000 and the layer index to none.
     */
    constructor(
        identifier: String,
        source: Source,
        priority: Int = 1000,
        atLayerIndex: Int? = null,
        style: (Source) -> ArrayList<Layer>
    ) : this(identifier, style(source), source, priority, atLayerIndex)

    /**
     * Null means the track is absent, and it is then left out of the collection and of every
     * connector.
     */
    private var locationserviceCashFeature: Feature? = null
    private var networktrackFeature: Feature? = null
    /**
     * Positions are kept in arrival order and stored only as positions; getCurrentFeature turns
     * them into a new line on every call.
     */
    private val _currentLivePoins: ArrayList<Position> = arrayListOf()
    public var currentLivePoins: ArrayList<Position> = _currentLivePoins

    /**
     * An empty list clears the track instead of building a line with no coordinates.
     */
    fun putNetworktrack(points: List<Point>) {
        if (points.isEmpty()) {
            networktrackFeature = null
        } else {
            networktrackFeature = Feature.fromGeometry(LineString.fromLngLats(points))
            configForLivePointFeature(networktrackFeature!!)
        }
    }

    fun putLocationserviceCash(locations: List<Position>) {
        if (locations.isEmpty()) {
            locationserviceCashFeature = null
        } else {
            // GeoJSON points take longitude first, so each Position maps to Point(lng, lat).
            locationserviceCashFeature = Feature.fromGeometry(
                LineString.fromLngLats(
                    locations.map { position ->
                        Point.fromLngLat(position.lng, position.lat)
                    }
                )
            )
            configForLivePointFeature(locationserviceCashFeature!!)
        }
    }

    fun appendCurrentPosition(position: Position) {
        _currentLivePoins.add(position)
    }

    fun clearCurrentPosition() {
        _currentLivePoins.clear()
    }

    /**
     * Returns null until a position has been appended; otherwise it returns a newly built, styled
     * line through all positions in order.
     */
    fun getCurrentFeature(): Feature? {
        if (_currentLivePoins.isNotEmpty()) {
            val currentFeature = Feature.fromGeometry(
                LineString.fromLngLats(
                    _currentLivePoins.map { position ->
                        Point.fromLngLat(position.lng, position.lat)
                    }
                )
            )
            configForLivePointFeature(currentFeature)
            return currentFeature
        } else {
            return null
        }
    }

    /**
     * Output order is the tracks that exist, then the connectors. Example: network A,B, cache C,D
     * and current E give AB, CD, E, then B–C and D–E; with no cache the same input gives AB, E and
     * one connector B–E.
     */
    override val featureCollection: FeatureCollection get() {
        // The safe cast yields null when the feature is absent, so null here means that track is
        // missing.
        val networkTrackPoints =
            (networktrackFeature?.geometry() as? LineString?)?.coordinates()

        val cashPoints = (locationserviceCashFeature?.geometry() as? LineString?)
            ?.coordinates()

        // getCurrentFeature builds a fresh feature here and again when the features list is
        // assembled below.
        val currentTrackPoints = (getCurrentFeature()?.geometry() as? LineString?)
            ?.coordinates()

        val featureLines = mutableListOf<Feature>()

        // When both the network track and the cached locations exist, the connector joins the
        // last network point to the first cached point; the current track is not considered here.
        if (networkTrackPoints != null &&
            cashPoints != null &&
            networkTrackPoints.firstOrNull() != null &&
            cashPoints.firstOrNull() != null
        ) {
            val betweenfeature = Feature.fromGeometry(
                LineString.fromLngLats(
                    listOf(
                        networkTrackPoints.last(),
                        cashPoints.first()
                    )
                )
            )
            configForLivePointFeature(betweenfeature)
            featureLines.add(betweenfeature)
        } else if (cashPoints == null &&
            networkTrackPoints != null &&
            networkTrackPoints.lastOrNull() != null &&
            currentTrackPoints != null &&
            currentTrackPoints.firstOrNull() != null
        ) {
            val betweenfeature = Feature.fromGeometry(
                LineString.fromLngLats(
                    listOf(
                        networkTrackPoints.last(),
                        currentTrackPoints.first()
                    )
                )
            )
            configForLivePointFeature(betweenfeature)
            featureLines.add(betweenfeature)
        }

        // This check is independent of the branches above, so with a cache present both connectors
        // can be added.
        if (cashPoints != null &&
            cashPoints.lastOrNull() != null &&
            currentTrackPoints != null &&
            currentTrackPoints.firstOrNull() != null
        ) {
            val betweenfeature = Feature.fromGeometry(
                LineString.fromLngLats(
                    listOf(
                        cashPoints.last(),
                        currentTrackPoints.first()
                    )
                )
            )
            configForLivePointFeature(betweenfeature)
            featureLines.add(betweenfeature)
        }

        val features = listOfNotNull<Feature>(
            networktrackFeature,
            locationserviceCashFeature,
            getCurrentFeature()
        ).toMutableList()
        features.addAll(featureLines)

        val featuresCollection = FeatureCollection.fromFeatures(features)

        return featuresCollection
    }

    /**
     * Writes the line style as feature properties under fixed keys and always sets selected to
     * false, so connectors look the same as the tracks.
     */
    private fun configForLivePointFeature(feature: Feature) {
        feature.addNumberProperty("infra-line-width", 5.0)
        feature.addStringProperty("infra-line-color", "#F13C6E")
        feature.addNumberProperty("infra-line-opersity", 1.0f)
        feature.addBooleanProperty("selected", false)
    }

    /**
     * Resets all three tracks, so the next featureCollection read is empty.
     */
    override fun clear() {
        _currentLivePoins.clear()
        locationserviceCashFeature = null
        networktrackFeature = null
    }
}
