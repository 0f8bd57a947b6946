package at.torvaria.infra.dao.model.roadblock

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * json holds the serialized roadblock; workflowStatus is kept as its own column for queries.
 */
@Entity(tableName = "roadblock")
data class RoadblockEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "workflow_status")
    val workflowStatus: Int,
    val json: String?
)
