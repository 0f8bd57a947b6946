package at.torvaria.baselibrary.databasemanager

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Links a cache id to a key, allowing many rows per key; an id of 0 lets Room generate the row id.
 */
@Entity(tableName = "base_cache_allocation")
data class CacheAllocationEntity(
        @PrimaryKey(autoGenerate = true)
        val id : Int,
        @ColumnInfo(name = "cache_id")
        val cacheId: Long,
        @ColumnInfo(index = true)
        val key : String?
)
