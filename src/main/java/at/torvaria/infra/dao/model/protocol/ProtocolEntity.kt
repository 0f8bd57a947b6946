/*
 * Room row for one protocol: generated id, queryable workflow status and service object id, plus
 * the full JSON.
 */
package at.torvaria.infra.dao.model.protocol

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "protocol")
data class ProtocolEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val workflowStatus: Int,
    val serviceObjectId: Int?,
    val json: String?
)
