/*
 * Carries one protocol upload: nullable details and coordinates, linked medium ids, creation
 * timestamp and task instructions.
 */
package at.torvaria.infra.dao.model.protocol

data class ProtocolUploadDto (
	val name: String?,
	val state: String?,
	val repairState: String?,
	val additionalInfo: String?,
	val lat: Double?,
	val lng: Double?,
	val selectedLinkedId: Int?,
	val mediumIds: List<Int>,
	val created: Long,
    val createTask: Boolean,
    val finishTaskIds: List<Int>
)
