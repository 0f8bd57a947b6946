/*
 * Describes one roadblock upload: a path of positions, a start date, an optional end date, and
 * descriptive and weekend-opening fields.
 */
package at.torvaria.infra.dao.model.roadblock

import at.torvaria.baselibrary.dao.model.map.PositionUploadDto

data class RoadblockUploadDto(
    val path: List<PositionUploadDto>,
    val startDate: Long,
    val endDate: Long?,
    val diversionDescription: String?,
    val name: String?,
    val description: String?,
    val editDate: Long,
    val openWeekend: Boolean
)
