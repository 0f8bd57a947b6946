/*
 * Checks ServiceObjectDao's text search, proximity search and cache bookkeeping over an in-memory
 * Room database that holds two points and a line. findWithSearchObject combines an optional id
 * list, a search term split on commas or semicolons, layer ids, and a position with a maximum
 * distance. The test expects every term to match name, number or description regardless of case.
 * Saving records a cache date under CACHE_INFO_KEY, and deleting all service objects removes it.
 */
package at.torvaria.infra.dao.model.resource

import androidx.room.Room
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.databasemanager.DaoEmptyException
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.serviceobject.ServiceObjectSearch
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ServiceObjectDaoTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = ServiceObjectDao(db.serviceObjectDao(), GsonFactory.create(GsonModel.SERVICE_OBJECT))

    @After
    fun close() = db.close()

    /**
     * pumpNorth lies 0.001 degrees of latitude north of here, about 111 m away; pumpSouth lies 0.3
     * degrees north, about 33 km away.
     */
    private val here = Position(47.0, 11.0)
    /**
     * pumpNorth is in layer 1 with number "12", and pumpSouth is in layer 2 with an empty
     * description.
     */
    private val pumpNorth = serviceObject(1, "Pumpe Nord", "12", "Wasserwerk", 1, Point.fromLngLat(11.0, 47.001))
    private val pumpSouth = serviceObject(2, "Pumpe Süd", "7", "", 2, Point.fromLngLat(11.0, 47.3))
    // starts 50 km away (its anchor) and ends 500 m from here: only its bounding box reaches the area
    private val trail = serviceObject(3, "Wanderweg", null, "Nord", 1,
        LineString.fromLngLats(listOf(Point.fromLngLat(11.0, 47.5), Point.fromLngLat(11.0, 47.005))))

    /**
     * A null number is still added and becomes a JSON null property; the mediums list is always
     * empty.
     */
    private fun serviceObject(id: Int, name: String, number: String?, description: String, layerId: Int, geometry: Geometry) =
        ServiceObject(Feature.fromGeometry(geometry, JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            addProperty("number", number)
            addProperty("description", description)
            addProperty("layerId", layerId)
        }), emptyList())

    /**
     * The results are turned into a set, so the assertions ignore order.
     */
    private fun ids(search: ServiceObjectSearch) = dao.findWithSearchObject(search).map { it.id }.toSet()

    @Test
    fun everySearchTermMustMatchNameNumberOrDescriptionWithinTheChosenLayers() {
        dao.saveAll(listOf(pumpNorth, pumpSouth, trail))

        // "pumpe" matches both pump names despite the capital P; trail has neither term.
        assertEquals(setOf(1, 2), ids(ServiceObjectSearch(searchTerm = "pumpe")))
        // Both terms must match, and only pumpNorth has number 12.
        assertEquals(setOf(1), ids(ServiceObjectSearch(searchTerm = "pumpe, 12")))
        // A semicolon also separates terms; "wasserwerk" matches pumpNorth's description.
        assertEquals(setOf(1), ids(ServiceObjectSearch(searchTerm = "pumpe;wasserwerk")))
        // This matches pumpNorth's name and trail's description "Nord".
        assertEquals(setOf(1, 3), ids(ServiceObjectSearch(searchTerm = "nord")))
        // The id list limits the candidates to 2 and 3 before the term applies; 2 has no "nord",
        // which leaves 3.
        assertEquals(setOf(3), ids(ServiceObjectSearch(ids = listOf(2, 3), searchTerm = "nord")))
        // Restricting to layer 2 drops pumpNorth.
        assertEquals(setOf(2), ids(ServiceObjectSearch(searchTerm = "pumpe", layerIds = listOf(2))))
        // An empty term finds nothing rather than everything.
        assertEquals(emptySet<Int>(), ids(ServiceObjectSearch(searchTerm = "")))
    }

    @Test
    fun nearSearchesFindAnchorsAroundThePositionAndOverlappingBoundingBoxes() {
        dao.saveAll(listOf(pumpNorth, pumpSouth, trail))

        // pumpNorth is within 1000 m and pumpSouth is not; trail is found even though its anchor
        // lies outside the radius.
        assertEquals(setOf(1, 3), ids(ServiceObjectSearch(currentPosition = here, maxDistance = 1000)))
        // With the layer list [-1], objects from layers 1 and 2 both come back, the same set the
        // search returns.
        assertEquals(setOf(1, 3), dao.findNear(here, listOf(-1), 1000).map { it.id }.toSet())
    }

    @Test
    fun savingMarksTheCacheAnOldTimestampAgesItAndDeletingDropsIt() {
        // The time is taken before saving, so the recorded cache date must be the same or later.
        val before = System.currentTimeMillis()
        dao.saveAll(listOf(pumpNorth))
        assertTrue(dao.getCacheDate(ServiceObjectDao.CACHE_INFO_KEY).time >= before)

        // The given date replaces the stored one exactly, so 1000 ms is read back.
        dao.saveCacheInfoWithOldTimestamp(Date(1000L))
        assertEquals(Date(1000L), dao.getCacheDate(ServiceObjectDao.CACHE_INFO_KEY))

        // After deletion the cache entry is gone too: getCacheDate throws DaoEmptyException, and
        // findAll returns an empty list.
        dao.deleteAllServiceObjects()
        assertTrue(runCatching { dao.getCacheDate(ServiceObjectDao.CACHE_INFO_KEY) }.exceptionOrNull() is DaoEmptyException)
        assertEquals(emptyList<ServiceObject>(), dao.findAll(listOf(-1)))
    }
}
