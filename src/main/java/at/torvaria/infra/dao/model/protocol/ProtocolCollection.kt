/*
 * Holds one recorded collection of protocols: its start and end dates, the ids of its protocols, a
 * workflow status code and the positions travelled. The getters compute the track length and a
 * status label resource from that state. getUploadDto builds the upload form, using server-side
 * protocol ids that the caller supplies.
 */
package at.torvaria.infra.dao.model.protocol

import androidx.annotation.StringRes
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.R
import java.util.Date

data class ProtocolCollection(
        var id : Int,
        var serverId: Int? = null,
        var startDate: Date = Date(),
        val protocolIds: ArrayList<Int> = arrayListOf(),
        var workflowStatus : Int = WORKFLOW_STATUS_RUNNING,
        val positions : ArrayList<Position> = arrayListOf(),
        var endDate: Date? = null,
        var comment : String? = null
) {

    // Sum of the distances between consecutive positions
    val trackLength : Double
        get() {
            // lastPos is still null for the first position, so that position adds nothing; with
            // zero or one position the result is 0.0, and for A, B, C it is dist(A,B) + dist(B,C).
            var trackLength = 0.0
            var lastPos : Position? = null
            positions.forEach {
                lastPos?.run {
                    trackLength += distanceTo(it)
                }
                lastPos = it
            }

            return trackLength
        }

    @get:StringRes
    val workflowStatusRes : Int
        get () {
            // NEW, CANCELED and any unknown code all fall to the else branch and show the same
            // label.
            return when(workflowStatus) {
                WORKFLOW_STATUS_RUNNING -> R.string.currentlyRunning
                WORKFLOW_STATUS_UPLOADED -> R.string.uploaded
                WORKFLOW_STATUS_DELETED -> R.string.deleted
                else -> R.string._new
            }
        }

    /**
     * The stored protocolIds are not used; the caller passes the matching server ids. Both dates
     * go out as epoch milliseconds, and endDt stays null while endDate is unset.
     */
    fun getUploadDto(protocolServerIds : List<Int>) : ProtocolCollectionUploadDto {
        return ProtocolCollectionUploadDto(
                name = comment,
                startDt = startDate.time,
                endDt = endDate?.time,
                protocolIds = protocolServerIds,
                path =  positions.map { it.getAsUploadDto() }
        )
    }

    companion object {
        val TABLE = "protocol_collection"
        val COLUMN_ID = "id"
        val COLUMN_WORKFLOW_STATUS = "workflow_status"
        val COLUMN_JSON = "json"

        /**
         * These codes are written to the workflow_status column, so changing a value changes the
         * meaning of rows already stored.
         */
        val WORKFLOW_STATUS_RUNNING = 0
        val WORFKLOW_STATUS_NEW = 1
        val WORKFLOW_STATUS_UPLOADED = 2
        val WORKFLOW_STATUS_DELETED = 3
        val WORKFLOW_STATUS_CANCELED = 4
    }
}
