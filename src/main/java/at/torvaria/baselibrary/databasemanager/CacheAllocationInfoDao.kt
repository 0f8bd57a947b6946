/*
 * Records which cache ids belong to a key in base_cache_allocation and finds or deletes them by
 * key. The find methods return generated row ids, not the stored cache ids.
 */
package at.torvaria.baselibrary.databasemanager

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

open class CacheAllocationInfoDao(open val dao: RoomDao) {

    fun deleteAllocationInfo(key: String) {
        dao.deleteByKey(key)
    }

    fun saveAllocationInfo(key: String, id: Long) {
        // Passing 0 lets Room assign the id, and saving the same pair twice adds two rows.
        val entity = CacheAllocationEntity(0, id, key)
        dao.insertAll(entity)
    }

    /**
     * Since id is the primary key, this returns at most one element, for example [5] when row 5
     * has the key, else empty.
     */
    fun findAllocationIds(id : Int, key : String) : List<Int> {
        return dao.findAllByIdAndKey(id, key).map { it.id }
    }

    fun findAllocationIds(key : String) : List<Int> {
        return dao.findAllByKey(key).map { it.id }
    }

    @Dao
    interface RoomDao {

        @Query("SELECT * FROM base_cache_allocation where `id` = :id and `key`=:key")
        fun findAllByIdAndKey(id : Int, key : String): List<CacheAllocationEntity>

        @Query("SELECT * FROM base_cache_allocation where `key`=:key")
        fun findAllByKey(key : String): List<CacheAllocationEntity>

        @Insert
        fun insertAll(vararg users: CacheAllocationEntity)

        @Query("DELETE FROM base_cache_allocation where `key`=:key")
        fun deleteByKey(key: String)
    }
}
