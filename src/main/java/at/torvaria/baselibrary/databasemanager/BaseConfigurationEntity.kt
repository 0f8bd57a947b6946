package at.torvaria.baselibrary.databasemanager

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of the configuration table: a unique key with optional JSON, whose column compares
 * case-insensitively.
 */
@Entity(tableName = "configuration")
data class BaseConfigurationEntity(
        @PrimaryKey
        val key: String,
        @ColumnInfo(collate = ColumnInfo.NOCASE, name = "additional_json")
        val additionalJson: String?
)
