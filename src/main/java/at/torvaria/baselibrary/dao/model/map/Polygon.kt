/*
 * Map polygon with a mutable, untyped positions list; its anchor is the optional middle marker, so
 * it may be null.
 */
package at.torvaria.baselibrary.dao.model.map

data class Polygon(
    val positions: MutableList<Any>,
    val middleMarker: Marker? = null
) : GeoObject {

    override val anchorMarker: Marker?
        get() {
            return middleMarker
        }


}
