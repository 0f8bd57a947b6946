package at.torvaria.infra.dao.model.protocol

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * json holds the serialized collection; workflowStatus is kept as its own column for queries.
 */
@Entity(tableName = "protocol_collections")
data class ProtocolCollectionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val workflowStatus: Int,
    val json: String?
)
