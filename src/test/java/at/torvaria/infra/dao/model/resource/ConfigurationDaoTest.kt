/*
 * Checks ConfigurationDao, which keeps settings per key through the RESOURCE Gson, and the
 * replace-on-insert behaviour of the raw configuration and cache info DAOs. When a key is missing,
 * a load either throws DaoEmptyException or returns a result whose dataStatus reports that no
 * local cache exists, depending on the method.
 */
package at.torvaria.infra.dao.model.resource

import androidx.room.Room
import at.torvaria.baselibrary.databasemanager.BaseConfigurationEntity
import at.torvaria.baselibrary.databasemanager.CacheInfoEntity
import at.torvaria.baselibrary.databasemanager.DaoEmptyException
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigurationDaoTest {

    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = ConfigurationDao(db.configurationDao(), GsonFactory.create(GsonModel.RESOURCE))

    @After
    fun close() = db.close()

    @Test
    fun settingsAreReplacedPerKeyReadBackTypedAndAMissingOneIsReported() {
        // On an empty table, the typed loader throws, while the camera position loader reports the
        // absence through its status.
        assertTrue(runCatching { dao.loadLastChangedSince() }.exceptionOrNull() is DaoEmptyException)
        assertEquals(DataStatus.LOCAL_CACHE_NOT_AVAILABLE, dao.loadLastCameraPosition().dataStatus)

        dao.saveLastChangedSince(1500L)
        // The second save under the same key replaces the first, so 1500 is gone and 2500 is read
        // back.
        dao.saveLastChangedSince(2500L)
        dao.saveCompositeIconIds(mapOf(1 to 7))
        // Icon id maps are stored under their own keys, so the two maps do not overwrite each
        // other.
        dao.saveTaskCompositeIconIds(mapOf(2 to 8))

        assertEquals(2500L, dao.loadLastChangedSince())
        // the map keys come back as Int, not as the strings JSON stores
        assertEquals(mapOf(1 to 7), dao.loadCompositeIconIds())
        assertEquals(mapOf(2 to 8), dao.loadTaskCompositeIconIds())
    }

    @Test
    fun aSaveWhoseKeyAnotherSavePutInMeanwhileReplacesIt() {
        // the start's login and loadLocalUser store the user at once: one's insert meets the other's row after its delete
        db.configurationDao().insertAll(BaseConfigurationEntity("user", "{\"id\":1}"))
        // The second insert under "user" replaces the first row instead of failing, so
        // getConfiguration returns the JSON with id 2.
        db.configurationDao().insertAll(BaseConfigurationEntity("user", "{\"id\":2}"))
        assertEquals("{\"id\":2}", dao.getConfiguration("user"))
        // Cache info rows follow the same rule: the later timestamp for "tasks" wins.
        db.cacheInfoDao().insertAll(CacheInfoEntity("tasks", 1L, null))
        db.cacheInfoDao().insertAll(CacheInfoEntity("tasks", 2L, null))
        // The !! holds because the key exists after the inserts.
        assertEquals(2L, db.cacheInfoDao().getCacheInfoByKey("tasks")!!.timestamp)
    }
}
