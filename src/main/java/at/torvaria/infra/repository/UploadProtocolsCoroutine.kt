/*
 * Sends all protocol DTOs in one uploadProtocols request and suspends until its response arrives.
 */
package at.torvaria.infra.repository

import at.torvaria.infra.dao.model.protocol.ProtocolUploadDto
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.model.Response

suspend fun uploadProtocolsCoroutine(
    repository: ProtocolRepository,
    apiKey: String,
    editApiKey: String,
    request: List<ProtocolUploadDto>,
    cr: StorhouseAdapter<ProtocolUploadResult>
): Response<out List<Int>> {
    // The request is started as a deferred in the adapter's scope, and its result is awaited here.
    return repository.protocolUploadRepository.uploadProtocols(
        apiKey,
        editApiKey,
        request
    ).async(cr.scope).await()
}
