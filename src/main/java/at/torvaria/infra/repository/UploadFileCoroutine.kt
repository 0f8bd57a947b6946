/*
 * Uploads one file through the protocol upload repository and suspends until the storehouse
 * response arrives, with upload percentages passed on to the listener.
 */
package at.torvaria.infra.repository

import android.net.Uri
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.model.Response
import kotlin.jvm.internal.Ref

suspend fun uploadFileCoroutine(
    repository: ProtocolRepository,
    apiKey: String,
    editApiKey: String,
    uri: Uri,
    name: String,
    cr: StorhouseAdapter<ProtocolUploadResult>,
    listener: ProtocolUploadListener,
    protocols: List<Protocol>,
    protocolIndex: Int,
    totalImages: Int,
    currentImage: Ref.IntRef
): Response<out Medium> {
    // The forwarder reads currentImage each time a percentage arrives, so the caller can advance
    // that shared counter between files; the request runs in cr.scope and is awaited here.
    return repository.protocolUploadRepository.uploadFile(
        ProgressForwarder(listener, protocols, protocolIndex, totalImages, currentImage),
        apiKey,
        editApiKey,
        -1,
        uri,
        name
    ).async(cr.scope).await()
}
