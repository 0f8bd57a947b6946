/*
 * Checks that RoadblockDao's saveOrUpdate both inserts and updates, that workflow status selects
 * roadblocks, that a path of positions survives storage through the RESOURCE Gson, and that delete
 * removes one row by id.
 */
package at.torvaria.infra.dao.model.roadblock

import androidx.room.Room
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoadblockDaoTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = RoadblockDao(db.roadblockDao(), GsonFactory.create(GsonModel.RESOURCE))

    @After
    fun close() = db.close()

    @Test
    fun roadblocksAreSavedUpdatedFoundByStatusAndDeleted() {
        val closure = Roadblock(name = "Brücke", path = listOf(Position(47.0, 11.0), Position(47.01, 11.0)))
        val detour = Roadblock(name = "Umleitung")
        // Both start at the default status, which the NEW query later shows to be
        // WORKFLOW_STATUS_NEW.
        listOf(closure, detour).forEach(dao::saveOrUpdate)
        detour.workflowStatus = Roadblock.WORKFLOW_STATUS_UPLOADED
        // Saving detour again updates its row rather than adding a new one; after closure is
        // deleted, findAll holds a single name.
        dao.saveOrUpdate(detour)

        assertEquals(listOf(closure.id), dao.findAllWithStatus(Roadblock.WORKFLOW_STATUS_NEW).map { it.id })
        assertEquals(listOf(detour.id), dao.findAllWithStatus(Roadblock.WORKFLOW_STATUS_UPLOADED).map { it.id })
        // single() requires exactly one hit for the id, and the path must equal the saved
        // positions in order.
        assertEquals(closure.path, dao.findByIds(listOf(closure.id)).single().path)

        dao.delete(closure.id)
        assertEquals(listOf("Umleitung"), dao.findAll().map { it.name })
    }
}
