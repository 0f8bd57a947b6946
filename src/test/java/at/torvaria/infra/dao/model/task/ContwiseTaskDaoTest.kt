/*
 * Checks ContwiseTaskDao's search, status and protocol-link queries over an in-memory Room
 * database, using tasks built from point features. Each feature's properties carry the server id,
 * name, description, creator and state. Saving gives a task its local row id, which the test
 * expects in both id and localId, while serverId comes from the feature's id property. TaskSearch
 * combines local ids, comma-separated terms matched against name or description, and a creator
 * filter.
 */
package at.torvaria.infra.dao.model.task

import androidx.room.Room
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContwiseTaskDaoTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = ContwiseTaskDao(db.contwiseTaskDao(), GsonFactory.create(GsonModel.SERVICE_OBJECT))

    @After
    fun close() = db.close()

    /**
     * Every task starts as WORKFLOW_STATUS_OPEN at the same point.
     */
    private fun task(serverId: Int, name: String, description: String, creator: String) =
        ContwiseTask(feature = Feature.fromGeometry(Point.fromLngLat(11.0, 47.0), JsonObject().apply {
            addProperty("id", serverId)
            addProperty("name", name)
            addProperty("description", description)
            addProperty("creator", creator)
            addProperty("state", ContwiseTask.WORKFLOW_STATUS_OPEN)
        }))

    /**
     * Maps results to server ids, so the assertions can use 10, 11 and 12 instead of the local row
     * ids.
     */
    private fun serverIds(search: TaskSearch) = dao.findWithSearchObject(search).map { it.serverId }.toSet()

    @Test
    fun searchFiltersByLocalIdsEveryTermAndTheCreatorOfMyTasks() {
        val fence = task(10, "Zaun reparieren", "Nordseite", "anna")
        val paint = task(11, "Zaun streichen", "Südseite", "bernd")
        val sign = task(12, "Schild", "beim Zaun am Parkplatz", "anna")
        listOf(fence, paint, sign).forEach(dao::saveOrUpdate)

        // "zaun" appears in two names and in sign's description.
        assertEquals(setOf(10, 11, 12), serverIds(TaskSearch(searchTerm = "zaun")))
        // Both terms must match, and only fence has "nord", through "Nordseite".
        assertEquals(setOf(10), serverIds(TaskSearch(searchTerm = "zaun, nord")))
        // The ids are local row ids assigned by saving; without a term they alone pick tasks 11
        // and 12.
        assertEquals(setOf(11, 12), serverIds(TaskSearch(ids = listOf(paint.id, sign.id))))
        // The id list and the term apply together: only sign mentions "parkplatz".
        assertEquals(setOf(12), serverIds(TaskSearch(ids = listOf(paint.id, sign.id), searchTerm = "parkplatz")))
        // With isMyTask set, only the tasks whose creator equals the given one remain: fence and
        // sign.
        assertEquals(setOf(10, 12), serverIds(TaskSearch(isMyTask = true, creator = "anna")))
        // the creator counts only when "my tasks" is chosen
        assertEquals(setOf(10, 11, 12), serverIds(TaskSearch(isMyTask = false, creator = "anna")))
    }

    @Test
    fun aSavedTaskGetsItsRowIdAndAnUpdateReplacesItsRow() {
        val task = task(20, "Mähen", "", "carla")
        // Set before the first save, to show the link is stored.
        task.localStartProtocolId = 4
        dao.saveOrUpdate(task)
        task.state = ContwiseTask.WORKFLOW_STATUS_FINISHED
        // Saving the same object with a changed state replaces its row, as the single() below
        // proves.
        dao.saveOrUpdate(task)

        val loaded = dao.findAll().single()
        // id and localId both hold the assigned row id, serverId is 20 from the feature, and the
        // start protocol link 4 is kept.
        assertEquals(listOf(task.id, task.id, 20, 4), listOf(loaded.id, loaded.localId, loaded.serverId, loaded.localStartProtocolId))
        assertEquals(listOf(task.id), dao.findAllWithStatus(ContwiseTask.WORKFLOW_STATUS_FINISHED).map { it.id })
        // Tasks are found through their stored start protocol id.
        assertEquals(listOf(task.id), dao.findByLocalStartProtocolIds(listOf(4)).map { it.id })

        // delete takes the local id.
        dao.delete(task.id)
        assertEquals(emptyList<ContwiseTask>(), dao.findAll())
    }
}
