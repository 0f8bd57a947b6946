/*
 * Kotlin extensions that build a Mapbox Point from a Position (longitude first) and test which
 * geometry type a Feature holds, giving false when the feature has no geometry.
 */
package at.torvaria.mapboxlibrary.extenstion

import at.torvaria.baselibrary.dao.model.map.Position
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon

fun Point.fromPosition(position: Position): Point = Point.fromLngLat(position.lng, position.lat)

fun Feature.isPoint() = geometry()?.let { it is Point } ?: false

fun Feature.isLineString() = geometry()?.let { it is LineString } ?: false

fun Feature.isPolygon() = geometry()?.let { it is Polygon } ?: false
