/*
 * Models a protocol record with its workflow state, position, linked service object and images,
 * and builds its upload payload. Companion constants name the storage table and its columns, and
 * define the workflow status codes that workflowStatusRes maps to display strings.
 */
package at.torvaria.infra.dao.model.protocol

import android.net.Uri
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import java.util.Date

data class Protocol(
    val status: String,
    val position: Position? = null,
    var workflowStatus: Int = WORKFLOW_STATUS_NEW,
    var id: Int = -1,
    var serverId: Int = -1,
    val editDate: Date = Date(),
    @Transient var serviceObject: ServiceObject? = null,
    val repairStatus: String? = null,
    val title: String? = null,
    val comment: String? = null,
    var images: List<Uri> = ArrayList(),
    val createTask: Boolean = false,
    val finishTaskIds: List<Int>? = ArrayList(),
) {

    companion object {
        val TABLE = "protocol"
        val COLUMN_ID = "id"
        val COLUMN_WORKFLOW_STATUS = "workflow_status"
        val COLUMN_SERVICE_OBJECT_ID = "service_object_id"
        val COLUMN_JSON = "json"

        val PROTOCOL_MAP_ICON: Int = 1

        val WORKFLOW_STATUS_NEW = 0
        val WORKFLOW_STATUS_UPLOADED = 1
        val WORKFLOW_STATUS_DELETED = 2
        val WORKFLOW_STATUS_INTERNAL = 3
    }

    /**
     * WORKFLOW_STATUS_INTERNAL has no branch of its own, so it falls to else and shows as new,
     * like any unknown code.
     */
    val workflowStatusRes get() = when (workflowStatus) {
        WORKFLOW_STATUS_UPLOADED -> R.string.uploaded
        WORKFLOW_STATUS_DELETED -> R.string.deleted
        else -> R.string._new
    }

    /**
     * Latitude and longitude are null without a position, editDate is sent as epoch milliseconds,
     * and a null taskServerIds becomes an empty list.
     */
    fun getUploadDto(mediumIds: List<Int>, taskServerIds: List<Int>?): ProtocolUploadDto =
        ProtocolUploadDto(
            // an empty title falls back to the service object's name
            if (!title.isNullOrEmpty()) title else serviceObject?.nameNumber,
            status,
            repairStatus,
            comment,
            position?.lat,
            position?.lng,
            serviceObject?.id,
            mediumIds,
            editDate.time,
            createTask,
            taskServerIds ?: ArrayList(),
        )
}
