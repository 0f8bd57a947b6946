/*
 * Checks point-in-polygon tests through Position.containsIn and PolyUtil.containsLocation. It also
 * checks how GeoUtils moves a position by a number of metres in a compass direction and builds
 * bounds from those moves. Polygons are open LatLng lists that do not repeat their first vertex;
 * the closing edge is implied.
 */
package at.torvaria.baselibrary.util.map

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.util.PolyUtil
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeoUtilsTest {

    /**
     * A square 0.1 degrees wide in both latitude and longitude, with corners at 47.0/47.1 latitude
     * and 11.0/11.1 longitude.
     */
    private val square = listOf(LatLng(47.0, 11.0), LatLng(47.0, 11.1), LatLng(47.1, 11.1), LatLng(47.1, 11.0))

    @Test
    fun pointInPolygon() {
        assertTrue(Position(47.05, 11.05).containsIn(square))
        // Lies 0.05 degrees east of the square's east edge; the next point lies 0.05 degrees south
        // of its south edge.
        assertFalse(Position(47.05, 11.15).containsIn(square))
        assertFalse(Position(46.95, 11.05).containsIn(square))
        // A vertex counts as inside; an empty polygon holds nothing.
        assertTrue(PolyUtil.containsLocation(47.1, 11.1, square, false))
        assertFalse(PolyUtil.containsLocation(47.05, 11.05, emptyList(), false))
        // The polygon closes by itself, across the antimeridian too.
        val acrossDateLine = listOf(LatLng(-1.0, 179.0), LatLng(-1.0, -179.0), LatLng(1.0, -179.0), LatLng(1.0, 179.0))
        // Longitude 180 lies halfway between 179 and -179, so the point falls inside the band that
        // wraps around the antimeridian.
        assertTrue(PolyUtil.containsLocation(0.0, 180.0, acrossDateLine, false))
    }

    @Test
    fun geodesicEdgesBulgeTowardsThePoleRhumbEdgesDoNot() {
        // A geodesic edge along latitude 60 from longitude 0 to 90 curves north of 60, so a point
        // at 62 degrees on the middle longitude is inside only when geodesic is true.
        val polygon = listOf(LatLng(60.0, 0.0), LatLng(60.0, 90.0), LatLng(0.0, 90.0), LatLng(0.0, 0.0))
        assertTrue(PolyUtil.containsLocation(LatLng(62.0, 45.0), polygon, true))
        assertFalse(PolyUtil.containsLocation(LatLng(62.0, 45.0), polygon, false))
    }

    @Test
    fun movingAndBoundsAroundAPosition() {
        val centre = Position(47.0, 11.0)
        // NE moves the position 1000 m north and 1000 m east; SW moves it the same distances south
        // and west.
        val ne = GeoUtils.movePosition(centre, GeoUtils.Direction.NE, 1000)
        val sw = GeoUtils.movePosition(centre, GeoUtils.Direction.SW, 1000)
        // About 1 km north and south: 1000 / 110000.574 degrees of latitude.
        assertEquals(47.0 + 1000 / 110000.574, ne.lat, 1e-12)
        assertEquals(47.0 - 1000 / 110000.574, sw.lat, 1e-12)
        // The longitude offset shrinks with the cosine of the already moved latitude.
        assertEquals(11.0 + 1000 / (Math.cos(Math.toRadians(ne.lat)) * 111000.32), ne.lng, 1e-12)
        assertEquals(11.0 - 1000 / (Math.cos(Math.toRadians(sw.lat)) * 111000.32), sw.lng, 1e-12)
        // Checks the latitude step alone against distanceTo: about 1000 m, within 15 m.
        assertEquals(1000.0, Position(ne.lat, 11.0).distanceTo(Position(47.0, 11.0)), 15.0)

        val bounds = GeoUtils.boundsAroundPosition(centre, 1000)
        // Bounds for the same radius reuse exactly the SW and NE corners that movePosition
        // produced.
        assertEquals(listOf(sw.lat, sw.lng, ne.lat, ne.lng), listOf(bounds.sw.lat, bounds.sw.lng, bounds.ne.lat, bounds.ne.lng))
    }
}
