package at.torvaria.baselibrary.databasemanager

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "base_configuration")
data class BaseConfigurationEntity(
        @PrimaryKey
        val key: String,
        @ColumnInfo(index = true, collate = ColumnInfo.NOCASE, name = "additional_json")
        val additionalJson: String?
)
