package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.dao.model.map.Position

/**
 * Collection of [MapLayerConfig] entries.
 *
 * Multiple entries may share the same [MapLayerConfig.key].
 *
 * @property layers The ordered list of [MapLayerConfig] entries.
 */
data class MapLayerConfigCollection(
    val layers: ArrayList<MapLayerConfig>
) {
    /**
     * Returns all [MapLayerConfig] entries whose [MapLayerConfig.key] equals [key].
     *
     * @param key The layer key to look up.
     */
    fun getLayers(key: String): List<MapLayerConfig> = layers.filter { it.key == key }

    /**
     * Returns pairs of (tileUrl, scheme) for every config entry matching [key],
     * with the URL built by [MapLayerConfig.buildTileUrl].
     */
    fun getTileUrl(key: String): List<Pair<String, String>> =
        getLayers(key).map { it.buildTileUrl() to it.scheme }

    /**
     * Returns the default center [Position] and zoom level of the **first** entry matching [key].
     *
     * Falls back to lat=47.0, lng=11.0, zoom=13 when no entry matches.
     *
     * @param key Layer key.
     * @return Pair of ([Position], zoom).
     */
    fun getDefaultCenterAndZoom(key: String): Pair<Position, Int> {
        // Only the first matching entry counts; later entries with the same key never affect
        // center or zoom.
        val config = getLayers(key).firstOrNull()
        return if (config != null) {
            Pair(config.defaultCenter, config.defaultZoom)
        } else {
            // These values match the MapLayerConfig defaults for defaultCenter and defaultZoom.
            Pair(Position(47.0, 11.0), 13)
        }
    }

    /**
     * Returns the minimum and maximum zoom levels of the **first** entry matching [key].
     *
     * Falls back to 8–17 when no entry matches.
     *
     * @param key Layer key.
     * @return Pair of (minZoom, maxZoom).
     */
    fun getMinMaxZoom(key: String): Pair<Int, Int> {
        // As with the center, only the first matching entry supplies the zoom range.
        val config = getLayers(key).firstOrNull()
        return if (config != null) {
            Pair(config.minZoom, config.maxZoom)
        } else {
            Pair(8, 17)
        }
    }

    /**
     * Returns pairs of (key, display-name) for every **distinct layer key** present in the
     * collection.
     *
     * The display name comes from the **first** entry registered for each key.
     *
     * @return Ordered list of (key, displayName) pairs for each unique layer key.
     */
    fun getAvailableLayers(): List<Pair<String, String>> {
        val seenKeys = mutableSetOf<String>()
        // The add call returns false for a key already seen, so only the first entry per key
        // survives, in list order.
        return layers.filter { seenKeys.add(it.key) }.map { it.key to it.name }
    }

    fun isNotEmpty(): Boolean = layers.isNotEmpty()

    fun isEmpty(): Boolean = layers.isEmpty()
}
