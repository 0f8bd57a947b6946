/*
 * Runs CacheInfoDao and BaseConfigurationDao over two in-memory maps that implement their RoomDao
 * interfaces, so each test sees only the rows it wrote. Each map is keyed by the entity's key,
 * which gives the same replace-on-insert behaviour the tests depend on. A real Gson is passed in
 * so the configuration DAO can parse stored JSON back into typed values. The tests cover three
 * things: saved dates, the DaoEmptyException thrown for missing keys, and the status objects
 * returned for present and absent rows.
 */
package at.torvaria.baselibrary.databasemanager

import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CacheAndConfigurationDaoTest {

    /** The tables as Room keeps them: one row per key; an insert of a stored key replaces its row. */
    private val cacheRows = linkedMapOf<String, CacheInfoEntity>()
    private val configRows = linkedMapOf<String, BaseConfigurationEntity>()

    /**
     * The list delete returns how many rows were removed, and deleteAll returns the size before
     * clearing, so any caller that reads those counts gets real numbers.
     */
    private val cacheInfoDao = CacheInfoDao(object : CacheInfoDao.RoomDao {
        override fun insertAll(vararg users: CacheInfoEntity) =
            users.forEach { cacheRows[it.key] = it }
        override fun getCacheInfoByKey(key: String) = cacheRows[key]
        override fun deleteChacheInfoByKey(key: String) { cacheRows.remove(key) }
        // Only keys that are actually present are counted, so an unknown or repeated key in the
        // array adds nothing.
        override fun deleteChacheInfoByKeyList(keyList: Array<out String>) = keyList.count { cacheRows.remove(it) != null }
        override fun deleteAll() = cacheRows.size.also { cacheRows.clear() }
    }, Gson())

    private val configurationDao = BaseConfigurationDao(object : BaseConfigurationDao.RoomDao {
        override fun getConfigurationByKey(key: String) = configRows[key]
        // Returns 1 or 0, like a single-row delete that did or did not find its row.
        override fun deleteConfigurationByKey(key: String) = if (configRows.remove(key) != null) 1 else 0
        override fun deleteConfigurationByKeyList(keyList: Array<String>) = keyList.count { configRows.remove(it) != null }
        override fun deleteAll() = configRows.size.also { configRows.clear() }
        override fun insertAll(vararg users: BaseConfigurationEntity) =
            users.forEach { configRows[it.key] = it }
    }, Gson())

    /**
     * Returns either the date or the caught DaoEmptyException, so one assertion can test the
     * missing-key case; any other exception still propagates and fails the test.
     */
    private fun cacheDateOrThrown(key: String): Any = try {
        cacheInfoDao.getCacheDate(key)
    } catch (e: DaoEmptyException) {
        e
    }

    @Test
    fun cacheDateIsTheLastSaveAndAMissingKeyThrows() {
        assertTrue(cacheDateOrThrown("icons") is DaoEmptyException)

        // Reading the clock before and after the save proves the default date is taken at save
        // time, without depending on an exact millisecond.
        val before = System.currentTimeMillis()
        cacheInfoDao.saveCacheInfo("icons")
        val saved = cacheInfoDao.getCacheDate("icons").time
        assertTrue(saved in before..System.currentTimeMillis())

        // Saving again replaces the row: an old date makes the cache stale for the strategies.
        cacheInfoDao.saveCacheInfo("icons", "{}", Date(1000L))
        // The explicit date, one second after the epoch, is returned unchanged, so a given date
        // takes precedence over the current time.
        assertEquals(Date(1000L), cacheInfoDao.getCacheDate("icons"))

        cacheInfoDao.deleteCacheInfo("icons")
        assertTrue(cacheDateOrThrown("icons") is DaoEmptyException)
    }

    @Test
    fun cacheInfoReportsTheStoredJsonOrThatNothingIsCached() {
        // Unlike getCacheDate, getCacheInfo does not throw for an unknown key. It returns a result
        // whose status is LOCAL_CACHE_NOT_AVAILABLE and which counts as an error.
        val missing = cacheInfoDao.getCacheInfo("signs")
        assertEquals(DataStatus.LOCAL_CACHE_NOT_AVAILABLE, missing.dataStatus)
        assertTrue(missing.isError())

        cacheInfoDao.saveCacheInfo("signs", "{\"v\":1}", Date(5000L))
        val found = cacheInfoDao.getCacheInfo("signs")
        assertTrue(found.hasData())
        assertEquals("{\"v\":1}" to Date(5000L), found.data to found.localCacheDate)
    }

    @Test
    fun configurationIsReplacedOnSaveAndMissingContentThrows() {
        configurationDao.saveConfiguration("layers", "[1,2]")
        configurationDao.saveConfiguration("layers", "[3]")
        // The second save replaced the row holding [1,2], so only [3] remains; the requested
        // List<Double> type turns the element into 3.0.
        assertEquals(listOf(3.0), configurationDao.loadContent<List<Double>>("layers"))

        val loaded = configurationDao.loadData<List<Double>>("layers")
        assertEquals(DataStatus.FROM_LOCAL_CACHE to LoadingStatus.SUCCESS, loaded.dataStatus to loaded.localCacheStatus)

        // Saving with only a key stores a row without content. The loop shows that such a row is
        // treated exactly like a key that was never saved.
        configurationDao.saveConfiguration("empty")
        for (key in listOf("empty", "unknown")) {
            // The try expression yields false if loadContent returns normally and true if it
            // throws DaoEmptyException.
            assertTrue(try { configurationDao.loadContent<List<Double>>(key); false } catch (e: DaoEmptyException) { true })
            val data = configurationDao.loadData<List<Double>>(key)
            assertFalse(data.hasData())
            assertNull(data.data)
            assertTrue(data.isError())
        }
    }
}
