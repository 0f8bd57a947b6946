/*
 * Data for uploading a protocol collection: optional name and start and end times, protocol ids
 * and path points.
 */
package at.torvaria.infra.dao.model.protocol

import at.torvaria.baselibrary.dao.model.map.PositionUploadDto

data class ProtocolCollectionUploadDto(
        val name:String?,
        val startDt: Long?,
        val endDt: Long?,
        val protocolIds: List<Int>,
        val path: List<PositionUploadDto>
)
