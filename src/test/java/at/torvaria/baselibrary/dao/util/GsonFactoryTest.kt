/*
 * Checks the Gson instance that GsonFactory builds for GEO_OBJECT. Markers and polylines must come
 * back through the GeoObject type with positions, bounds, icons and styling intact. The JSON form
 * must keep a z value per bounds corner, and hand-written JSON must map coordinates, unknown types
 * and Uri values as the tests expect.
 */
package at.torvaria.baselibrary.dao.util

import android.net.Uri
import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Polyline
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.typeToken
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies a working android.net.Uri for the last test, which the plain JVM stubs do
 * not provide.
 */
@RunWith(RobolectricTestRunner::class)
class GsonFactoryTest {

    private val gson = GsonFactory.create(GsonModel.GEO_OBJECT)

    /**
     * The two corner altitudes, 600.0 and 650.5, differ, so the bounds test can tell whether each
     * corner keeps its own z.
     */
    private val polyline = Polyline(
        "line", mutableListOf(Position(47.5, 11.25, 600.0), Position(47.25, 11.5, 650.5)),
        PositionBounds(Position(47.25, 11.25, 600.0), Position(47.5, 11.5, 650.5)),
        "#ff0000", false, 80, 5,
        null, null, null, "start.png", null, null, null, "middle.png", null, null, null, "end.png"
    )

    @Test
    fun markerAndPolylineSurviveARoundTripAsGeoObjects() {
        val marker = Marker("m", Position(47.1, 11.2, 500.0), "#00ff00", "circle", 7L, "pin.png")
        // Writing with the List<GeoObject> token makes each element go through the GeoObject
        // handling, and the casts below then prove that the concrete type survives.
        val back = gson.fromJson<List<GeoObject>>(gson.toJson(listOf<GeoObject>(marker, polyline), typeToken<List<GeoObject>>()))

        val m = back[0] as Marker
        assertEquals(listOf(47.1, 11.2, 500.0), listOf(m.position.lat, m.position.lng, m.position.alt))
        assertEquals(listOf("#00ff00", "circle", 7L, "pin.png"), listOf(m.svgStartIconColor, m.svgStartIconMarkerShape, m.svgStartIconId, m.startIcon))

        val p = back[1] as Polyline
        assertEquals(polyline.positions.map { Triple(it.lat, it.lng, it.alt) }, p.positions.map { Triple(it.lat, it.lng, it.alt) })
        assertEquals(listOf(47.25, 11.25, 47.5, 11.5), listOf(p.bounds.sw.lat, p.bounds.sw.lng, p.bounds.ne.lat, p.bounds.ne.lng))
        assertEquals(listOf("start.png", "middle.png", "end.png"), listOf(p.startIcon, p.middleIcon, p.endIcon))
        assertEquals("#ff0000" to 80, p.strokeColor to p.strokeOpacity)
    }

    @Test
    fun polylineBoundsCarryEachCornersOwnAltitude() {
        val bounds = JsonParser.parseString(gson.toJson(polyline, GeoObject::class.java)).asJsonObject["bounds"].asJsonObject
        // A delta of 0.0 demands exact equality, which is reasonable because the values pass
        // through JSON unchanged.
        assertEquals(600.0, bounds["sw"].asJsonObject["z"].asDouble, 0.0)
        assertEquals(650.5, bounds["ne"].asJsonObject["z"].asDouble, 0.0)
    }

    @Test
    fun pointsAreReadFromCoordinatesUnknownTypesBecomeDefaultMarkersAndUrisRoundTrip() {
        // x is read as longitude and y as latitude, so x 11.0, y 47.0 and z 3.0 become lat 47.0,
        // lng 11.0 and alt 3.0, and the numeric id 42 becomes the string identifier "42".
        val point = gson.fromJson<GeoObject>("""{"type":"point","id":42,"coordinates":[{"x":11.0,"y":47.0,"z":3.0}]}""") as Marker
        assertEquals("42" to Triple(47.0, 11.0, 3.0), point.identifier to Triple(point.position.lat, point.position.lng, point.position.alt))

        // The "circle" type is not recognised, so it still yields a Marker that keeps identifier
        // "a", with a position whose isValid is false.
        val unknown = gson.fromJson<GeoObject>("""{"type":"circle","id":"a"}""") as Marker
        assertEquals("a" to false, unknown.identifier to unknown.position.isValid())

        val uri = Uri.parse("https://tiles.example/a?b=c")
        assertEquals(uri, gson.fromJson<Uri>(gson.toJson(uri, Uri::class.java)))
    }
}
