package at.torvaria.infra.dao.model.task

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room treats an id of 0 as unset, so inserts get a new key.
 */
@Entity(tableName = "contwise_task")
data class ContwiseTaskEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "local_id") val id: Int,
    @ColumnInfo(name = "server_id") val serverId: Int?,
    @ColumnInfo(name = "local_start_protocol_id") val localStartProtocolId: Int?,
    @ColumnInfo(name = "local_finish_protocol_id") val localFinishProtocolId: Int?,
    @ColumnInfo(name = "state") val state: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "description") val description: String?,
    @ColumnInfo(name = "creator") val creator: String?,
    @ColumnInfo(name = "lat") val lat: Double?,
    @ColumnInfo(name = "lng") val lng: Double?,
    @ColumnInfo(name = "json") val json: String?
)
