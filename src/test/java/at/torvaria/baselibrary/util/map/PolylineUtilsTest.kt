/*
 * Round-trips lists of positions through PolylineUtils' encoded polyline format, optionally with
 * altitude, a custom precision and Base64. Results are compared as lat/lng/alt triples, so the
 * encoder's flooring and its altitude rules show up directly.
 */
package at.torvaria.baselibrary.util.map

import at.torvaria.baselibrary.dao.model.map.Position
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PolylineUtilsTest {

    /**
     * Turns positions into triples so a whole decoded list can be compared with one assertEquals.
     */
    private fun List<Position>.triples() = map { Triple(it.lat, it.lng, it.alt) }

    @Test
    fun decodesTheReferenceLineWithoutAltitude() {
        // With altitude off, the decoder expects only latitude and longitude pairs, and every
        // decoded altitude is 0.0.
        val points = PolylineUtils.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@", false)
        assertEquals(listOf(Triple(38.5, -120.2, 0.0), Triple(40.7, -120.95, 0.0), Triple(43.252, -126.453, 0.0)),
            points.triples())
    }

    @Test
    fun roundTripKeepsAltitudeSkipsNullsAndStoresNegativeAltitudeAsZero() {
        val line = listOf(Position(47.5, 11.25, 600.5), null, Position(47.25, -11.5, -3.0))
        // Uses the default precision with altitude on. The null entry produces no point, so two
        // positions come back.
        val decoded = PolylineUtils.decodePolyline(PolylineUtils.createEncodings(line), true)
        assertEquals(listOf(Triple(47.5, 11.25, 600.5), Triple(47.25, -11.5, 0.0)), decoded.triples())
    }

    @Test
    fun precisionAndBase64AreHonouredBothWays() {
        val line = listOf(Position(47.123456, 11.654321, 1.5))
        val encoded = PolylineUtils.createEncodings(line, precision = 6, useBase64 = true)
        // The decoder must be given the same precision and Base64 flag the encoder used.
        val decoded = PolylineUtils.decodePolyline(encoded, true, 6, true).single()
        assertEquals(47.123456, decoded.lat, 1e-9)
        assertEquals(11.654321, decoded.lng, 1e-9)
        assertEquals(1.5, decoded.alt, 1e-9)
    }

    @Test
    fun theEncoderFloorsToItsPrecision() {
        // 2.3 * 1e5 is 229999.99999999997 in binary floating point: flooring gives 229999.
        val decoded = PolylineUtils.decodePolyline(PolylineUtils.createEncodings(listOf(Position(2.3, -1.000001))), true).single()
        // -1.000001 * 1e5 is -100000.1, and flooring goes towards negative infinity to -100001, so
        // the longitude decodes to -1.00001 rather than -1.0.
        assertEquals(2.29999, decoded.lat, 1e-12)
        assertEquals(-1.00001, decoded.lng, 1e-12)
    }
}
