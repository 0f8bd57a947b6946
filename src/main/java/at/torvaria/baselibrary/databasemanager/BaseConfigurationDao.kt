/*
 * Stores JSON strings under string keys in the Room "configuration" table through RoomDao, and
 * decodes them with Gson on load. Saving replaces any row with the same key, deletes log how many
 * rows they removed, and both load methods treat a missing row or a null JSON value as no data.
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

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

open class BaseConfigurationDao(val dao : RoomDao, val gson : Gson) {

    /**
     * Returns null both when no row has the key and when the row holds null JSON.
     */
    fun getConfiguration(key : String) : String? {
        val entity = dao.getConfigurationByKey(key)
        return entity?.additionalJson
    }

    fun deleteConfiguration(key: String) {
        // The returned count is 0 when the key was absent.
        val response = dao.deleteConfigurationByKey(key)
        Log.i("test", response.toString())
    }

    fun deleteConfigurations(keyList: Array<String>) {
        val response = dao.deleteConfigurationByKeyList(keyList)
        Log.i("test", response.toString())
    }

    fun saveConfiguration(key: String, additionalJson : String? = null) {
        val entity = BaseConfigurationEntity(key, additionalJson)
        // The insert replaces a stored row of the key, also one that a concurrent save put in (at the
        // start, the login and the root screen's loadLocalUser both store the user).
        dao.insertAll(entity)
    }

    /**
     * Throws DaoEmptyException when there is nothing stored. Because it is inline and reified,
     * Gson receives the full generic type of T. Malformed JSON fails inside Gson.
     */
    inline fun <reified T> loadContent(key: String) : T {
        val string = getConfiguration(key) ?: throw DaoEmptyException("Empty Dao")
        return gson.fromJson(string)
    }

    /**
     * A missing value yields an ERROR result with LOCAL_CACHE_NOT_AVAILABLE instead of an
     * exception.
     */
    @Deprecated("loadData with NetworkBoundData should no longer be used, use load(key : String) instead")
    inline fun <reified T : Any> loadData(key: String) : NetworkBoundData<T> {
        val string = getConfiguration(key) ?: return NetworkBoundData.Factory.create(
                DataStatus.LOCAL_CACHE_NOT_AVAILABLE,
                LoadingStatus.ERROR)
        val data = gson.fromJson<T>(string)
        return NetworkBoundData.Factory.create(data,
                DataStatus.FROM_LOCAL_CACHE,
                LoadingStatus.SUCCESS)
    }

    fun deleteAll() {
        dao.deleteAll()
    }

    @Dao
    interface RoomDao {
        @Query("SELECT * FROM configuration where `key`=:key")
        fun getConfigurationByKey(key: String) : BaseConfigurationEntity?

        @Query("DELETE FROM configuration where `key`=:key")
        fun deleteConfigurationByKey(key: String) : Int

        /**
         * An empty key array deletes nothing.
         */
        @Query("DELETE FROM configuration where `key` IN (:keyList)")
        fun deleteConfigurationByKeyList(keyList: Array<String>) : Int

        @Query("DELETE FROM configuration")
        fun deleteAll() : Int

        /**
         * REPLACE drops an existing row with the same key before inserting, so each key keeps one
         * row.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertAll(vararg users: BaseConfigurationEntity)
    }
}
