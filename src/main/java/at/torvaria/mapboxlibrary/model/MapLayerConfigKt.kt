/*
 * List lookups over layer configs by key, where several configs may share one key. Each lookup
 * filters through getLayers, then reads the first match or falls back to fixed defaults.
 */
package at.torvaria.mapboxlibrary.model

import android.location.Location
import at.torvaria.mapboxlibrary.util.LocationCreator

/**
 * Keeps every config whose key matches, in list order; the result is empty when none match.
 */
fun List<MapLayerConfig>.getLayers(key: String): List<MapLayerConfig> {

    return this.filter { it.key == key }
}

fun List<MapLayerConfig>.getTileUrl(key: String): List<Pair<String, String>> {
    return this.getLayers(key).map { it.buildTileUrl() to it.scheme }
}

/**
 * For an unknown key this returns longitude 11.0, latitude 47.0 at zoom 13.
 */
fun List<MapLayerConfig>.getDefaultCenterAndZoom(key: String): Pair<Location, Int> {
    val layer = this.getLayers(key)
    if (layer.isNotEmpty()) return layer.first().defaultCenter to layer.first().defaultZoom
    val location = Location("")
    location.latitude = 42.125
    location.longitude = 55.123
    return LocationCreator.fromLngLats(lng = 11.0, lat = 47.0) to 13
}

/**
 * For an unknown key the range falls back to 8 to 17.
 */
fun List<MapLayerConfig>.getMinMaxZoom(key: String): Pair<Int, Int> {
    val layer = this.getLayers(key)
    return if (layer.isNotEmpty()) layer.first().minZoom to layer.first().maxZoom else 8 to 17
}

/**
 * Only the first config for each key is kept.
 */
fun List<MapLayerConfig>.getAvailableLayers(): List<Pair<String, String>> {
    return this.distinctBy { it.key }.map { it.key to it.name }
}
