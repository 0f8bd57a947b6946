/*
 * Checks the protocol, protocol collection and collection position DAOs against an in-memory Room
 * database that each test instance builds and `close` shuts after the test. Each DAO wraps its raw
 * Room DAO together with a Gson instance. ProtocolDao also receives a ServiceObjectDao, so a
 * protocol that references a service object is read back with that object taken from the service
 * object table. The tests save through the wrappers, query by workflow status or collection, and
 * compare the ids held by the saved objects.
 */
package at.torvaria.infra.dao.model.protocol

import androidx.room.Room
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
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
class ProtocolDaoTest {

    /**
     * Being in-memory, the database starts empty for every test method and vanishes on close;
     * allowMainThreadQueries lets the blocking DAO calls run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    /**
     * The RESOURCE Gson serves the protocol and collection DAOs, while the service object DAO gets
     * its own SERVICE_OBJECT Gson.
     */
    private val gson = GsonFactory.create(GsonModel.RESOURCE)
    private val serviceObjectDao = ServiceObjectDao(db.serviceObjectDao(), GsonFactory.create(GsonModel.SERVICE_OBJECT))
    private val dao = ProtocolDao(db.protocolDao(), gson, serviceObjectDao)

    @After
    fun close() = db.close()

    /**
     * Builds a point at longitude 11, latitude 47, with properties id and name "Objekt <id>" and
     * no mediums.
     */
    private fun serviceObject(id: Int) = ServiceObject(
        Feature.fromGeometry(Point.fromLngLat(11.0, 47.0), JsonObject().apply { addProperty("id", id); addProperty("name", "Objekt $id") }),
        emptyList()
    )

    @Test
    fun protocolsByStatusAndTheObjectsThatHaveUnsentProtocols() {
        // The objects are stored before any protocol, so ProtocolDao can find them by id when it
        // reads the protocols back.
        serviceObjectDao.saveAll(listOf(serviceObject(5), serviceObject(6)))
        val unsent = Protocol("ok", serviceObject = serviceObject(5))
        val sent = Protocol("defekt", serviceObject = serviceObject(6), workflowStatus = Protocol.WORKFLOW_STATUS_UPLOADED)
        val withoutObject = Protocol("ok")
        // Three cases: new with an object, uploaded with an object, and new without an object.
        listOf(unsent, sent, withoutObject).forEach(dao::saveOrUpdate)

        // Object 6 is left out because its protocol is already uploaded, and the protocol without
        // an object adds no id, which gives {5}.
        assertEquals(setOf(5), dao.findAllNewServiceObjectIds())
        val new = dao.findAllWithStatus(Protocol.WORKFLOW_STATUS_NEW)
        // The list is compared in order, so the two new protocols are expected in the order they
        // were saved.
        assertEquals(listOf(unsent.id, withoutObject.id), new.map { it.id })
        // the object is read again from its own table
        assertEquals("Objekt 5", new.first().serviceObject?.name)
    }

    @Test
    fun collectionsByStatusAndTheNewestOneAreReadFromTheirOwnTable() {
        val collections = ProtocolCollectionDao(db.protocolCollectionDao(), gson)
        // Both get -1 as the first argument; they differ only in status, with finished set to
        // WORFKLOW_STATUS_NEW and running left at the constructor default.
        val finished = ProtocolCollection(-1, workflowStatus = ProtocolCollection.WORFKLOW_STATUS_NEW)
        val running = ProtocolCollection(-1)
        listOf(finished, running).forEach(collections::saveOrUpdate)

        assertEquals(listOf(finished.id), collections.findAllWithStatus(ProtocolCollection.WORFKLOW_STATUS_NEW).map { it.id })
        // findNewestProtocolCollection returns a list, here expected to hold only running, the
        // collection saved last.
        assertEquals(listOf(running.id), collections.findNewestProtocolCollection().map { it.id })

        // A service object is stored first so the next step shows that the Room DAO's
        // deleteAllServiceObjects empties the collections while object 5 stays in its own table.
        serviceObjectDao.saveAll(listOf(serviceObject(5)))
        db.protocolCollectionDao().deleteAllServiceObjects()
        assertEquals(emptyList<ProtocolCollection>(), collections.findAll())
        assertEquals(5, serviceObjectDao.findById(5)?.id)
    }

    @Test
    fun collectionPositionsKeepLatitudeAndLongitudeInOrderUntilCleared() {
        val positions = ProtocolCollectionPositionDao(db.protocolCollectionPositionDao(), gson)
        // Both positions go to collection 1 with latitude first; reading them back must keep
        // insertion order without swapping lat and lng.
        positions.save(1, Position(47.0, 11.0))
        positions.save(1, Position(47.1, 11.2))

        // Called with no id here, so every stored position is expected.
        assertEquals(listOf(47.0 to 11.0, 47.1 to 11.2), positions.getAllByProtocolCollectionId().map { it.lat to it.lng })
        positions.deleteAll()
        assertEquals(emptyList<Position>(), positions.getAllByProtocolCollectionId())
    }
}
