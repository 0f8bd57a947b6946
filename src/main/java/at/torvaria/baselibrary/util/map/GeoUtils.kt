/*
 * Builds a box around a position by moving it the same number of meters to a south-west and a
 * north-east corner. movePosition divides the meters by a fixed divisor to get the latitude
 * offset. The longitude offset also divides by the cosine of the already shifted latitude, so the
 * same meters give a wider longitude step the farther the point is from the equator.
 */
package at.torvaria.baselibrary.util.map

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds
import kotlin.math.cos

object GeoUtils {
    fun boundsAroundPosition(position: Position, meter: Int): PositionBounds {

        val southwest = movePosition(position, Direction.SW, meter)
        val northeast = movePosition(position, Direction.NE, meter)
        return PositionBounds(southwest, northeast)
    }

    fun movePosition(position: Position, direction: Direction, meter: Int): Position {

        val d = meter.toDouble()

        val latOffSet = d / 110000.574
        val lngOffSet: Double
        val lat: Double
        val lng: Double
        if (direction == Direction.SW) {
            lat = position.lat - latOffSet
            // Uses the moved latitude rather than the start latitude, so each corner's longitude
            // step matches its own latitude.
            lngOffSet = d / (cos(Math.toRadians(lat)) * 111000.32)
            lng = position.lng - lngOffSet
        } else {
            lat = position.lat + latOffSet
            lngOffSet = d / (cos(Math.toRadians(lat)) * 111000.32)
            lng = position.lng + lngOffSet
        }
        return Position(lat, lng)
    }

    enum class Direction { SW, NE }
}
