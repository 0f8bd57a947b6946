/*
 * Room row for one point of a collection's path, linked to its collection through
 * protocol_collection_id, with latitude and longitude in separate columns.
 */
package at.torvaria.infra.dao.model.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "protocol_collection_position")
data class ProtocolCollectionPositionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "protocol_collection_id")
    val protocolCollectionId: Int,
    @ColumnInfo(name = "position_lat")
    val positionLat: Double,
    @ColumnInfo(name = "position_lng")
    val positionLng: Double
)
