/*
 * Pairs a Resource with its map layer configs and reads the logo, edit key and viewport from the
 * resource's metadata.
 */
package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.dao.model.map.PositionBounds

class MasterResource(
    val resource: Resource,
    val mapLayers: MapLayerConfigCollection
) {
    val logoImage: String?
        get() = resource.metadata["headerLogo"] as String?

    // Editing API key from the API
    val editApiKey: String?
        get() = resource.metadata["editApiKey"] as String?

    // BoundingBox / Viewport from the API
    val latLngBounds: PositionBounds?
        get() {
            // Bounds exist only if all four are present, e.g. sLat 46.2, wLng 9.5, nLat 49.0, eLng
            // 17.2; one missing gives null, a non-Double value makes the cast throw.
            val sLat = resource.metadata["sLat"] as Double?
            val wLng = resource.metadata["wLng"] as Double?
            val nLat = resource.metadata["nLat"] as Double?
            val eLng = resource.metadata["eLng"] as Double?
            return if (listOf(sLat, wLng, nLat, eLng).filterNotNull().size == 4) {
                PositionBounds.from(sLat!!, wLng!!, nLat!!, eLng!!)
            } else null
        }

    companion object {
        val TABLE = "master_resource"
        val COLUMN_ID = "id"
        val COLUMN_JSON = "json"
    }
}
