/*
 * Holds a rectangle as its south-west and north-east corners; from() leaves both corners with
 * default altitude.
 */
package at.torvaria.baselibrary.dao.model.map

data class PositionBounds(val sw: Position, val ne: Position) {
    companion object {
        fun from(swLat: Double, swLng: Double, neLat: Double, neLng: Double): PositionBounds {
            return PositionBounds(Position(swLat, swLng), Position(neLat, neLng))
        }
    }
}
