/*
 * Checks under Robolectric how IconBuilder turns icon definitions, an SvgIconConfig, service
 * objects and their tasks into two maps: object id to icon key, and icon key to composed SVG text.
 * The fixtures build a config with two marker shapes whose SVG holds style and icon placeholders,
 * two "poi" icons, points and lines as GeoJSON features carrying id, icon, colour and type
 * properties, and tasks with a state and an optional due date. Each test looks up an object's SVG
 * through both maps and checks substrings: fill colours, the icon's rect id, and the overlay SVG
 * read from the app's assets. When two objects map to the same key, they share one composed icon.
 */
package at.torvaria.infra.service.util.icon

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.infra.dao.model.icon.OverlayIcon
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The marker icons IconBuilder composes from the mandator's icon config (shape, colour, icon, task overlay). */
@RunWith(RobolectricTestRunner::class)
class IconBuilderTest {
    /**
     * A getter, so the application is fetched from Robolectric when it is used rather than when
     * the test instance is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a 30 by 40 marker anchored at bottom centre (15, 40); the caller's body comes before
     * a group whose style and content are placeholders, and "stroke:#FFFFFF;" is the shape's own
     * style, which the way test finds in front of the fill.
     */
    private fun shape(body: String) = SvgIconConfig.MarkerShape(
        """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 30 40">$body<g style="/*iconStylePlaceholder*/"><!--iconSvgPlaceholder--></g></svg>""",
        "stroke:#FFFFFF;", SvgIconConfig.MarkerShapeDimensions(30, 40, SvgIconConfig.MarkerShapeAnchor(15, 40)))
    /**
     * The tests only check the "transport" colour and the shapes keyed "poi" (a rectangle) and
     * "activity" (a circle); the remaining arguments are passed as given.
     */
    private val config = SvgIconConfig(mapOf("transport" to "#FFD600"),
        mapOf("poi" to shape("""<path style="/*markerShapeStylePlaceholder*/" d="M0 0h30v40H0z"/>"""),
            "activity" to shape("""<circle style="/*markerShapeStylePlaceholder*/" cx="15" cy="15" r="15"/>""")),
        true, "#000000", "#000000", "#ffffff", "#000000")
    /**
     * The two icons differ only in their rect id, so finding "wegweiser" or "rastplatz" in a
     * composed SVG shows which icon was used; both name the "poi" shape.
     */
    private val icons = listOf(
        Icon(1, mapOf("de" to "wegweiser"), """<svg><rect id="wegweiser"/></svg>""", emptyMap(), mutableSetOf(), "poi", "#FFD600"),
        Icon(2, mapOf("de" to "rastplatz"), """<svg><rect id="rastplatz"/></svg>""", emptyMap(), mutableSetOf(), "poi", "#FFD600"))

    /**
     * A point at fixed coordinates with an id and an icon id; the "color" property is only added
     * when a colour is given.
     */
    private fun point(id: Int, icon: Int, color: String? = null) = ServiceObject(Feature.fromGeometry(Point.fromLngLat(11.0, 47.0)).apply {
        addNumberProperty("id", id); addNumberProperty("icon", icon); color?.let { addStringProperty("color", it) }
    }, mutableListOf())
    /**
     * A two-point line with icon 1; when type is null the "type" property is left out, which is
     * how object 6 ends up with no icon.
     */
    private fun way(id: Int, type: Int?) = ServiceObject(Feature.fromGeometry(LineString.fromLngLats(listOf(Point.fromLngLat(11.0, 47.0), Point.fromLngLat(11.1, 47.0)))).apply {
        addNumberProperty("id", id); addNumberProperty("icon", 1); type?.let { addNumberProperty("type", it) }
    }, mutableListOf())
    /**
     * A task as a point feature tied to its object through targetId, with a state and, only when
     * given, a due date.
     */
    private fun task(id: Int, target: Int, state: String, todoUntil: String? = null) = ContwiseTask(id, Feature.fromGeometry(Point.fromLngLat(11.0, 47.0)).apply {
        addNumberProperty("id", id); addNumberProperty("targetId", target); addStringProperty("state", state); todoUntil?.let { addStringProperty("todoUntil", it) }
    })
    /**
     * Reads the overlay's asset and keeps the trimmed text after the first "<svg"; a composed icon
     * with that overlay must contain this text verbatim.
     */
    private fun asset(icon: OverlayIcon) = app.assets.open(icon.path).bufferedReader().use { it.readText() }.substringAfter("<svg").trim()

    @Test
    fun eachObjectGetsItsShapeColourIconAndTaskOverlayAWayWithoutTypeNone() {
        // Objects 1 and 4 are identical points, 2 has its own colour, 3 uses icon id 99, which no
        // icon has, 5 and 6 are ways with type 2 and none, and 7 to 9 are the targets of the tasks
        // below.
        val objects = listOf(point(1, 2), point(2, 2, "#2E7D32"), point(3, 99), point(4, 2), way(5, 2), way(6, null),
            point(7, 2), point(8, 2), point(9, 2))
        // Object 7 gets an open task, 8 an in-progress one with a due date in the past, and 9 a
        // finished one.
        val tasks = listOf(task(20, 7, "open"), task(21, 8, "inProgress", todoUntil = "2020-01-31"), task(22, 9, "finished"))
        // svg(id) resolves an object id to its key and then to the SVG; getValue throws if either
        // lookup misses.
        val (ids, svgs) = IconBuilder(app).getCompositeIcons(icons, config, objects, tasks)
        fun svg(id: Int) = svgs.getValue(ids.getValue(id))

        // transport colour on a light marker with a dark icon; the object's own dark colour with a light icon
        assertTrue(svg(1).contains("fill:#FFD600") && svg(1).contains("fill: #000000;") && svg(1).contains("rastplatz"))
        assertTrue(svg(2).contains("fill:#2E7D32") && svg(2).contains("fill: #FFFFFF;"))
        // an unknown icon falls back to the signpost
        assertTrue(svg(3).contains("wegweiser"))
        // alike objects share one icon
        assertEquals(ids[1], ids[4])
        // a way takes the activity shape in the colour of its underground type; one without a type gets no icon
        assertTrue(svg(5).contains("<circle style=\"stroke:#FFFFFF;fill:#a52a2a\""))
        assertNull(ids[6])
        // an open task on the object adds the open overlay, an overdue one the overdue overlay, a finished one none
        assertTrue(svg(7).contains(asset(OverlayIcon.OPEN_TASK)) && !svg(7).contains(asset(OverlayIcon.OVERDUE_TASK)))
        assertTrue(svg(8).contains(asset(OverlayIcon.OVERDUE_TASK)))
        // A finished task leaves object 9 with the same key as object 1, which has no task.
        assertEquals(ids[1], ids[9])
        assertFalse(svg(1).contains(asset(OverlayIcon.OPEN_TASK)))
    }

    @Test
    fun anIconAndAShapeWrittenOnSeveralLinesAreComposedAsOnOne() {
        // as the files are usually written: one element a line, a newline at the end
        val multiLine = icons.map { it.copy(svg = it.svg.replace("><", ">\n<")) }
        // Only a trailing newline is added to each shape; copy keeps the config's other fields
        // unchanged.
        val lined = config.copy(markerShapes = config.markerShapes.mapValues { it.value.copy(svg = it.value.svg + "\n") })
        val (ids, svgs) = IconBuilder(app).getCompositeIcons(multiLine, lined, listOf(point(7, 2)), listOf(task(20, 7, "open")))
        val svg = svgs.getValue(ids.getValue(7))
        // The icon's bare "<svg>" root must be dropped when the icon is embedded, while its rect
        // is kept.
        assertTrue(svg.contains("rastplatz") && !svg.contains("<svg>"))
        assertTrue(svg.contains(asset(OverlayIcon.OPEN_TASK)))
    }

    @Test
    fun aTaskIsMarkedOpenOrOverdueAndAClosedOneNotAtAll() {
        // All targets are 0, since getTasksIcons is given only tasks; task 1 is open, task 2 is
        // open with a past due date, and task 3 is finished.
        val (ids, svgs) = IconBuilder(app).getTasksIcons(listOf(task(1, 0, "open"), task(2, 0, "open", todoUntil = "2020-01-31"), task(3, 0, "finished", todoUntil = "2020-01-31")))
        // Keys here are the overlay enums' hash codes, and the finished task 3 has no entry at
        // all.
        assertEquals(mapOf(1 to OverlayIcon.OPEN_TASK.hashCode(), 2 to OverlayIcon.OVERDUE_TASK.hashCode()), ids)
        assertTrue(svgs.getValue(ids.getValue(2)).contains(asset(OverlayIcon.OVERDUE_TASK)))
    }
}
