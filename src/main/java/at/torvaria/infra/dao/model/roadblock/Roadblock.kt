/*
 * The id is -1 until RoadblockDao assigns the database row id. The workflow status is also copied
 * into its own column by the DAO.
 */
package at.torvaria.infra.dao.model.roadblock

import androidx.annotation.StringRes
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.R
import java.util.Date

/**
 * A road closure drawn on the map as a line; stored as JSON in the roadblock table.
 */
data class Roadblock(
    var id: Int = -1,
    var workflowStatus: Int = WORKFLOW_STATUS_NEW,
    val name: String? = null,
    val description: String? = null,
    val diversionDescription: String? = null,
    val path: List<Position> = arrayListOf(),
    val startDate: Date = Date(),
    val endDate: Date? = null,
    val openWeekend: Boolean = false,
    val editDate: Date = Date()
) {

    @get:StringRes
    val workflowStatusRes: Int
        get() = when (workflowStatus) {
            // Any other status, for example -5, falls through to the "new" label.
            WORKFLOW_STATUS_UPLOADED -> R.string.uploaded
            WORKFLOW_STATUS_DELETED -> R.string.deleted
            else -> R.string._new
        }

    companion object {
        /**
         * These are plain vals on the companion, not const, so from Java they are reached through
         * getters.
         */
        val WORKFLOW_STATUS_NEW = 0
        val WORKFLOW_STATUS_UPLOADED = 1
        val WORKFLOW_STATUS_DELETED = 2
    }
}
