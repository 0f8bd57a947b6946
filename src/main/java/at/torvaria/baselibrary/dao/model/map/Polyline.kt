/*
 * Holds a map line together with its drawing style and three optional icons, each described by
 * colour, marker shape, id and icon. The secondary constructor decodes an encoded polyline with
 * altitude into a fresh mutable list, so the line owns its positions. The anchor marker built from
 * the middle icon lets a line be pinned to the map like a single point.
 */
package at.torvaria.baselibrary.dao.model.map

import at.torvaria.baselibrary.util.map.PolylineUtils

/**
 * A line of positions with its bounds, stroke and the icons of its start, middle and end.
 */
data class Polyline(
    val identifier: String,
    val positions: MutableList<Position>,
    val bounds: PositionBounds,
    val strokeColor: String,
    val bezier: Boolean,
    val strokeOpacity: Int,
    val lineWidth: Int,
    val svgStartIconColor: String?,
    val svgStartIconMarkerShape: String?,
    val svgStartIconId: Long?,
    val startIcon: String?,
    val svgMiddleIconColor: String?,
    val svgMiddleIconMarkerShape: String?,
    val svgMiddleIconId: Long?,
    val middleIcon: String?,
    val svgEndIconColor: String?,
    val svgEndIconMarkerShape: String?,
    val svgEndIconId: Long?,
    val endIcon: String?
) : GeoObject {

    /**
     * Takes the coordinates as an encoded polyline with altitude (the form PolylineUtils writes).
     */
    constructor(
        identifier: String, encodedCoordinates: String, bounds: PositionBounds, strokeColor: String,
        bezier: Boolean, strokeOpacity: Int, lineWidth: Int,
        svgStartIconColor: String?, svgStartIconMarkerShape: String?, svgStartIconId: Long?, startIcon: String?,
        svgMiddleIconColor: String?, svgMiddleIconMarkerShape: String?, svgMiddleIconId: Long?, middleIcon: String?,
        svgEndIconColor: String?, svgEndIconMarkerShape: String?, svgEndIconId: Long?, endIcon: String?
    ) : this(
        identifier, PolylineUtils.decodePolyline(encodedCoordinates, true).toMutableList(), bounds, strokeColor,
        bezier, strokeOpacity, lineWidth,
        svgStartIconColor, svgStartIconMarkerShape, svgStartIconId, startIcon,
        svgMiddleIconColor, svgMiddleIconMarkerShape, svgMiddleIconId, middleIcon,
        svgEndIconColor, svgEndIconMarkerShape, svgEndIconId, endIcon
    )

    /**
     * A marker with the middle icon at the middle position; null for a line without positions.
     */
    override val anchorMarker: Marker?
        get() = positions.getOrNull(positions.size / 2)?.let {
            // The index is size / 2, so 5 positions give index 2 and 4 positions give index 2, the
            // upper of the two middles. An empty list gives index 0, getOrNull returns null and no
            // marker is built.
            Marker(identifier, it, svgMiddleIconColor, svgMiddleIconMarkerShape, svgMiddleIconId, middleIcon)
        }
}
