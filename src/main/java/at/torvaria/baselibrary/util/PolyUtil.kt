package at.torvaria.baselibrary.util

import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.tan

/**
 * Utility methods for working with Polylines and Polygons.
 *
 */
object PolyUtil {

    /**
     * Convenience overload that unpacks the LatLng into latitude and longitude in degrees.
     */
    fun containsLocation(point: LatLng, polygon: List<LatLng>, geodesic: Boolean): Boolean {
        return containsLocation(point.latitude, point.longitude, polygon, geodesic)
    }

    /**
     * Computes whether the given point lies inside the specified polygon.
     * The polygon is always cosidered closed, regardless of whether the last point equals
     * the first or not.
     * Inside is defined as not containing the South Pole -- the South Pole is always outside.
     * The polygon is formed of great circle segments if geodesic is true, and of rhumb
     * (loxodromic) segments otherwise.
     */
    fun containsLocation(latitude: Double, longitude: Double, polygon: List<LatLng>, geodesic: Boolean): Boolean {
        val size = polygon.size
        // An empty polygon contains nothing.
        if (size == 0) return false

        val lat3 = Math.toRadians(latitude)
        val lng3 = Math.toRadians(longitude)
        // Starting from the last vertex closes the polygon, so the first segment runs from the
        // last point to the first.
        val prev = polygon[size - 1]
        var lat1 = Math.toRadians(prev.latitude)
        var lng1 = Math.toRadians(prev.longitude)

        var nIntersect = 0
        for (point2 in polygon) {
            // Longitude differences are wrapped into [-PI, PI] so segments that cross the
            // antimeridian compare correctly.
            val dLng3 = MathUtil.wrap(lng3 - lng1, -PI, PI)
            // Special case: point equal to vertex is inside.
            if (lat3 == lat1 && dLng3 == 0.0) {
                return true
            }

            val lat2 = Math.toRadians(point2.latitude)
            val lng2 = Math.toRadians(point2.longitude)

            // Offset longitudes by -lng1.
            if (intersects(lat1, lat2, MathUtil.wrap(lng2 - lng1, -PI, PI), lat3, dLng3, geodesic)) {
                ++nIntersect
            }
            lat1 = lat2
            lng1 = lng2
        }
        // Ray-casting parity: an odd number of crossings of the meridian toward the South Pole
        // means the point is inside.
        return nIntersect and 1 != 0
    }

    /**
     * Computes whether the vertical segment (lat3, lng3) to South Pole intersects the segment
     * (lat1, lng1) to (lat2, lng2).
     * Longitudes are offset by -lng1; the implicit lng1 becomes 0.
     */
    private fun intersects(lat1: Double, lat2: Double, lng2: Double, lat3: Double, lng3: Double, geodesic: Boolean): Boolean {
        // Both ends on the same side of lng3.
        if (lng3 >= 0.0 && lng3 >= lng2 || lng3 < 0.0 && lng3 < lng2) {
            return false
        }

        val hPi = PI / 2
        // Point is South Pole.
        if (lat3 <= -hPi) {
            return false
        }

        // Any segment end is a pole.
        if (lat1 <= -hPi || lat2 <= -hPi || lat1 >= hPi || lat2 >= hPi) {
            return false
        }
        // After offsetting, a segment end at -PI lies exactly opposite the start and does not
        // count as a crossing.
        if (lng2 <= -PI) {
            return false
        }

        // This is the latitude where the segment crosses lng3, interpolated linearly in lat/lng
        // space. For example, lat1=0, lat2=0.2, lng2=0.4 and lng3=0.1 give 0.05.
        val linearLat = (lat1 * (lng2 - lng3) + lat2 * lng3) / lng2

        // Northern hemisphere and point under lat-lng line.
        if (lat1 >= 0 && lat2 >= 0 && lat3 < linearLat) {
            return false
        }

        // Southern hemisphere and point above lat-lng line.
        if (lat1 <= 0 && lat2 <= 0 && lat3 >= linearLat) {
            return true
        }

        // North Pole.
        if (lat3 >= hPi) {
            return true
        }

        // Compare lat3 with latitude on the GC/Rhumb segment corresponding to lng3.
        // Compare through a strictly-monotonic function of latitude: tan() for GC, mercator() for RL.
        // The mercator() function grows faster near the pole, and since we did rule out pole touching above,
        // this remains contained within the Norh Pole. For the same reason, we have monotonicity everywhere.
        // It will not work that great if both coordinates are very close to a pole, but it is unlikely
        // that the practical polygon will look like this anyway.
        return if (geodesic) tan(lat3) >= tanLatGC(lat1, lat2, lng2, lng3) else MathUtil.mercator(lat3) >= mercatorLatRhumb(lat1, lat2, lng2, lng3)
    }

    /**
     * Computes tan(latitude) for a point on the segment (lat1, lng1) to (lat2, lng2).
     * The longitude is "flattened" between 0 and |lng2 - lng1| where it corresponds to tan(lat1) to tan(lat2).
     */
    private fun tanLatGC(lat1: Double, lat2: Double, lng2: Double, lng3: Double): Double {
        // This equals linearLat with tan() applied to the latitudes and sin() to the longitude
        // offsets, matching the great-circle form.
        return (tan(lat1) * sin(lng2 - lng3) + tan(lat2) * sin(lng3)) / sin(lng2)
    }

    /**
     * Computes mercator(latitude) for a point on the segment (lat1, lng1) to (lat2, lng2).
     * The longitude is "flattened" between 0 and |lng2 - lng1|, and the latitudes mercator-projected.
     */
    private fun mercatorLatRhumb(lat1: Double, lat2: Double, lng2: Double, lng3: Double): Double {
        // Linear interpolation of mercator latitude along longitude, because a rhumb line is
        // straight in Mercator projection.
        return (MathUtil.mercator(lat1) * (lng2 - lng3) + MathUtil.mercator(lat2) * lng3) / lng2
    }
}
