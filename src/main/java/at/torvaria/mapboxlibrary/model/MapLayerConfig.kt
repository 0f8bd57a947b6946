/*
 * Describes one tile map layer: its key, display name, zoom range, file type, default camera
 * position and where its tiles are served from. buildTileUrl combines these into the URL template
 * handed to the map.
 */
package at.torvaria.mapboxlibrary.model

import android.location.Location
import at.torvaria.mapboxlibrary.util.LocationCreator

data class MapLayerConfig(
    val key: String,
    val name: String,
    val minZoom: Int,
    val maxZoom: Int,
    val type: String,
    val tileUrl: String? = null,
    val folderName: String? = null,
    val defaultCenter: Location = LocationCreator.fromLngLats(lng = 11.0, lat = 47.0),
    val defaultZoom: Int = 13,
    val scheme: String = SCHEME_TMS

) {
    fun buildTileUrl(): String {
        return if (tileUrl != null) if (folderName != null)
            if (scheme == SCHEME_XYZ) tileUrl + folderName + "/{z}/{y}/{x}." + type else tileUrl + folderName + "/{z}/{x}/{y}." + type else tileUrl
        else CONTWISE_MAP_LAYER_BASE_URL + folderName + "/{z}/{x}/{y}." + type
    }

    companion object {
        const val SCHEME_XYZ = "xyz"
        const val SCHEME_TMS = "tms"
        const val CONTWISE_MAP_LAYER_BASE_URL = "https://tileserver.example/"
    }
}
