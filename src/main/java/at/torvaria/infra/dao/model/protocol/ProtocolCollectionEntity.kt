package at.torvaria.infra.dao.model.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * json holds the serialized collection; workflowStatus is kept as its own column for queries.
 */
@Entity(tableName = "protocol_collection")
data class ProtocolCollectionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "workflow_status")
    val workflowStatus: Int,
    val json: String?
)
