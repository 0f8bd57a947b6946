/*
 * Common contract for map objects, each exposing an optional marker that anchors it.
 */
package at.torvaria.baselibrary.dao.model.map

interface GeoObject {
    val anchorMarker: Marker?
}
