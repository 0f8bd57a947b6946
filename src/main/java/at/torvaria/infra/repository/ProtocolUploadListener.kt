/*
 * Callback for protocol uploads: progress reports item and medium counters, and mediumUploadError
 * names the protocol, Uri and indices of a medium whose upload failed, along with its result.
 */
package at.torvaria.infra.repository

import android.net.Uri
import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.protocol.Protocol

interface ProtocolUploadListener {
    /**
     * currentProtocolMediumProgress is 0 when a caller leaves it out.
     */
    fun progress(totalItems: Int, currentItem: Int, totalMediums: Int, currentMedium: Int, currentProtocolMediumProgress: Int = 0)
    fun mediumUploadError(protocol: Protocol, protocolIndex: Int, uri: Uri, mediumIndex: Int, uploadResult: NetworkBoundData<Medium>)
}
