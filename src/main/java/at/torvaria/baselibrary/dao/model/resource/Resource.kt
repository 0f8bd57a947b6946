package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker

/**
 * A content object of the server, read with the RESOURCE Gson model (geoObjects through the
 * GeoObject adapter).
 */
data class Resource(
    val id: Long,
    val objectTypeId: Long,
    val name: String? = null,
    val teaser: String? = null,
    val metadata: Map<String, Any?> = mapOf(),
    val geoObjects: List<GeoObject> = listOf()
) {
    /**
     * The anchor marker of the first geo object that has one; null without geo objects.
     */
    val firstMarker: Marker?
        get() = geoObjects.firstNotNullOfOrNull { it.anchorMarker }
}
