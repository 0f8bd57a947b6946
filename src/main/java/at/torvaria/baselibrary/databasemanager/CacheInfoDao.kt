/*
 * Keeps one cache record per key in the cache_info Room table: the time the key was cached and an
 * optional JSON string. CacheInfoDao wraps the nested RoomDao interface. saveCacheInfo writes a
 * row, getCacheDate and the deprecated getCacheInfo read it back by key, and the delete methods
 * remove one key, a list of keys or every row.
 */
package at.torvaria.baselibrary.databasemanager

import android.util.Log
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.torvaria.baselibrary.oldcacheabletool.DataStatus
import at.torvaria.baselibrary.oldcacheabletool.LoadingStatus
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import com.google.gson.Gson
import java.util.Date

open class CacheInfoDao(
    val dao: RoomDao,
    val gson: Gson
) {

    companion object {
        val TABLE = "cache_info"
        val COLUMN_TIMESTAMP = "timestamp"
        val COLUMN_KEY = "key"
        val COLUMN_ADDITIONAL_JSON = "additional_json"
    }

    @Dao
    interface RoomDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertAll(vararg users: CacheInfoEntity)

        @Query("SELECT * FROM cache_info WHERE `key` = :key")
        fun getCacheInfoByKey(key: String): CacheInfoEntity?

        @Query("DELETE FROM cache_info WHERE `key` = :key")
        fun deleteChacheInfoByKey(key: String)

        /**
         * Returns the number of rows removed; keys that have no row are skipped.
         */
        @Query("DELETE FROM cache_info WHERE `key` IN (:keyList)")
        fun deleteChacheInfoByKeyList(keyList: Array<out String>) : Int

        @Query("DELETE FROM cache_info")
        fun deleteAll() : Int
    }


    @Deprecated("getCacheInfo with NetworkBoundData is outdated, please use instead getCacheDate")
    fun getCacheInfo(key: String): NetworkBoundData<String> {
        // A missing row does not give null. It gives a result with no data, the status
        // LOCAL_CACHE_NOT_AVAILABLE and an ERROR load status.
        val entity = dao.getCacheInfoByKey(key) ?: return NetworkBoundData<String>(
            dataStatus = DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
            localCacheStatus = LoadingStatus.ERROR
        )
        return NetworkBoundData(
            data = entity.additionalJson,
            dataStatus = DataStatus.FROM_LOCAL_CACHE,
            localCacheStatus = LoadingStatus.SUCCESS,
            localCacheDate = Date(entity.timestamp)
        )
    }

    /**
     * Throws DaoEmptyException when no row exists for the key, so callers must catch it rather
     * than check for null.
     */
    @Throws(Exception::class)
    fun getCacheDate(key: String): Date {
        val entity = dao.getCacheInfoByKey(key)
        if (entity != null) {
            return Date(entity.timestamp)
        } else {
            throw DaoEmptyException("Empty Dao")
        }

    }

    fun deleteCacheInfo(key: String) {
        dao.deleteChacheInfoByKey(key)
    }

    fun deleteCacheInfos(keyList: Array<out String>) {
        // Logs the count of deleted rows under the tag test.
        Log.i("test", dao.deleteChacheInfoByKeyList(keyList).toString())
    }

    /**
     * Keeps one row per key: the insert replaces a stored row of the key. A null date stores the
     * current time.
     */
    fun saveCacheInfo(key: String, additionalJson: String? = null, date: Date? = null) {
        dao.insertAll(CacheInfoEntity(key, date?.time ?: Date().time, additionalJson))
    }

    fun deleteAll() {
        dao.deleteAll()
    }
}
