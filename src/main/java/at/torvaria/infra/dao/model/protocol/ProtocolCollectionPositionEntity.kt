package at.torvaria.infra.dao.model.protocol

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each row is one point of a collection's path and is linked to it by protocolCollectionId.
 */
@Entity(tableName = "protocolCollectionPosition")
data class ProtocolCollectionPositionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val protocolCollectionId: Int,
    val positionLat: Double,
    val positionLng: Double
)
