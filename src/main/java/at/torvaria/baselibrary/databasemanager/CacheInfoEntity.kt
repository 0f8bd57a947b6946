/*
 * Describes one row of cache_info, keyed by cache key, with an epoch-millisecond timestamp and
 * optional JSON.
 */
package at.torvaria.baselibrary.databasemanager

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cache_info")
data class CacheInfoEntity(
    @PrimaryKey
    val key: String,
    val timestamp: Long,
    @ColumnInfo(name = "additional_json")
    val additionalJson: String?
)
