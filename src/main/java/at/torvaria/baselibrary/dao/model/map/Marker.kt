/*
 * Mutable map marker with an identifier, a position and optional start-icon styling; as a
 * GeoObject it anchors itself.
 */
package at.torvaria.baselibrary.dao.model.map

data class Marker(
    var identifier: String,
    var position: Position,
    var svgStartIconColor: String? = null,
    var svgStartIconMarkerShape: String? = null,
    var svgStartIconId: Long? = null,
    var startIcon: String? = null
) : GeoObject {
    override val anchorMarker: Marker
        get() = this
}
