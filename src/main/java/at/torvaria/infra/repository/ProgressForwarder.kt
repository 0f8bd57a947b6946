package at.torvaria.infra.repository

import at.torvaria.infra.dao.model.protocol.Protocol
import kotlin.jvm.internal.Ref

// Reports the upload progress of the current file, together with the overall protocol/image position.
internal class ProgressForwarder(
    private val listener: ProtocolUploadListener,
    private val protocols: List<Protocol>,
    private val protocolIndex: Int,
    private val totalImages: Int,
    private val currentImage: Ref.IntRef
) : (Int) -> Unit {
    /**
     * currentImage is read on each call rather than captured once, so the caller can advance the
     * image counter between files and later reports pick up the new position.
     */
    override fun invoke(percentage: Int) {
        listener.progress(
            protocols.size,
            protocolIndex,
            totalImages,
            currentImage.element,
            percentage
        )
    }
}
