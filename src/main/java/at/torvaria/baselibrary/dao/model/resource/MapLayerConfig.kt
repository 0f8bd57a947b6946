package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.dao.model.map.Position

/**
 * Configuration of a single base map layer.
 *
 * Several entries may share the same [key].
 *
 * @property key The identifier key of this layer.
 * @property name The display name of this layer.
 * @property minZoom The minimum zoom level for this layer.
 * @property maxZoom The maximum zoom level for this layer.
 * @property type The layer type, also used as the tile file extension (e.g. [TYPE_VECTOR]).
 * @property tileUrl Custom tile base URL for this layer. If `null`, [buildTileUrl] uses
 *   [CONTWISE_MAP_LAYER_BASE_URL] + [folderName] + "/{z}/{x}/{y}.[type]".
 * @property folderName The data folder on the tile server, appended to the base URL.
 * @property defaultCenter The default center coordinates for this layer.
 * @property defaultZoom The default zoom level for this layer.
 * @property scheme Tile scheme, [SCHEME_TMS] (default) or [SCHEME_XYZ]; with [SCHEME_XYZ]
 *   x and y are swapped in the path built from a custom [tileUrl].
 */
data class MapLayerConfig(
    val key: String,
    val name: String,
    val minZoom: Int,
    val maxZoom: Int,
    val type: String,
    val tileUrl: String? = null,
    val folderName: String? = null,
    val defaultCenter: Position = Position(47.0, 11.0),
    val defaultZoom: Int = 13,
    val scheme: String = SCHEME_TMS,
    /**
     * Optional style URL for vector layers.
     */
    val styleUrl: String? = null
) {
    companion object {
        /**
         * Folder names are appended directly after this base, so it must end with a slash.
         */
        val CONTWISE_MAP_LAYER_BASE_URL = "https://tiles.example/"
        val SCHEME_TMS = "tms"
        val SCHEME_XYZ = "xyz"
        /** Layer type value for vector tiles. */
        val TYPE_VECTOR = "vector"
    }

    /**
     * Builds and returns the tile URL for this layer.
     *
     * When [tileUrl] is set:
     * - without [folderName], [tileUrl] is returned unchanged;
     * - with [SCHEME_XYZ]: [tileUrl][folderName]/{z}/{y}/{x}.[type]
     * - otherwise: [tileUrl][folderName]/{z}/{x}/{y}.[type]
     *
     * When [tileUrl] is null, the default base URL is used:
     * [CONTWISE_MAP_LAYER_BASE_URL][folderName]/{z}/{x}/{y}.[type]
     */
    fun buildTileUrl(): String {
        // Without a custom tileUrl the default base is used and the scheme is ignored, so the path
        // is always x before y; a null folderName is rendered as the text "null".
        val resolvedBase = tileUrl ?: return "$CONTWISE_MAP_LAYER_BASE_URL$folderName/{z}/{x}/{y}.$type"
        var resolvedFolder = folderName
        // A custom tileUrl with no folder is returned as is, without the {z}/{x}/{y} suffix or
        // extension.
        if (resolvedFolder == null) return resolvedBase
        if (scheme == SCHEME_XYZ)
            return "$resolvedBase$resolvedFolder/{z}/{y}/{x}.$type"

        return "${resolvedBase}$resolvedFolder/{z}/{x}/{y}.$type"
    }
}
