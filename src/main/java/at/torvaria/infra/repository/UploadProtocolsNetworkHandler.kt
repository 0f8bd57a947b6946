/*
 * Uploads the locally stored protocols picked by `ids` to the server, as the network step of a
 * storehouse strategy. It first runs the JWT check and requires an authenticated user with data,
 * and reads the mandator keys from that user. Each protocol's images are uploaded one at a time
 * with retries, and one image counter shared across all protocols drives the listener's progress
 * calls. A protocol is sent only when every one of its images returned a `Medium`. If the server
 * answers with an id, the protocol is saved locally with that id and the uploaded workflow status.
 */
package at.torvaria.infra.repository

import at.torvaria.infra.R
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.library.core.logger.GSLogger
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import kotlin.jvm.internal.Ref

class UploadProtocolsNetworkHandler(
    private val repository: ProtocolRepository,
    private val ids: List<Int>,
    private val listener: ProtocolUploadListener,
) : StrategyHandler.Network<ProtocolUploadResult> {

    override suspend fun loadFromNetwork(adapter: StorhouseAdapter<ProtocolUploadResult>): NetworkResponse<out ProtocolUploadResult> {
        val jwtResponse = repository.userRepository.checkJWTExpired().async(adapter.scope).await()
        val authenticatedUser = repository.userRepository.authenticatedUser.value

        // Fails before any upload if there is no user, the user has no data, or the JWT check
        // returned no data; the JWT error message is used first, then the generic authentication
        // string.
        if (authenticatedUser == null || !authenticatedUser.hasData() || !jwtResponse.hasData()) {
            return Response.Factory.errorByNetwork(
                jwtResponse.errorMessage ?: R.string.pleaseAuthenticateForUsingApp
            )
        }

        val mandatorApiKey = authenticatedUser.data!!.mandatorApiKey
        val mandatorEditApiKey = authenticatedUser.data!!.mandatorEditApiKey

        val protocols = repository.findProtocolsByIds(ids)
        val imageCount = protocols.sumOf { it.images.size }
        // The counter lives in an `IntRef` so `uploadFileCoroutine` receives the same mutable box.
        // It is never reset per protocol: with two protocols of 3 and 2 images, `imageCount` is 5
        // and the counter runs from 0 to 5.
        val uploadedImageCount = Ref.IntRef()
        var uploadedProtocolsCount = 0

        val username = authenticatedUser.data!!.username
        val mandatorName = authenticatedUser.data!!.mandatorName
        // Task ids from all protocols are gathered here, so one DAO lookup serves the whole loop.
        val taskIds = protocols.flatMap { it.finishTaskIds ?: listOf() }
        val tasks = repository.contwiseTaskDao.findByIds(taskIds)
        // Local task id -> server id, only for tasks already known to the server
        val taskIdMap = tasks.mapNotNull { task -> task.serverId?.let { task.id to it } }.toMap()

        for (index in protocols.indices) {
            val protocol = protocols[index]
            // The name is used only in log messages. A service object missing its number gives
            // "name/", and a protocol with neither a service object nor a title logs an empty
            // name.
            val name = if (protocol.serviceObject != null) {
                "${protocol.serviceObject?.name ?: ""}/${protocol.serviceObject?.number ?: ""}"
            } else if (protocol.title != null) {
                protocol.title ?: ""
            } else {
                ""
            }

            listener.progress(protocols.size, index, imageCount, 0, 0)
            val imageIds = mutableListOf<Medium>()
            for (imageIndex in protocol.images.indices) {
                val uri = protocol.images[imageIndex]
                // A null image still advances the counter so progress stays aligned with
                // `imageCount`. It adds no `Medium`, so this protocol will fail the all-images
                // check below.
                if (uri == null) {
                    GSLogger.singleton().event(
                        "Bild Uri ist null.",
                        properties = mapOf("data" to "User: $username, Mandator: $mandatorName, Protokoll: $name, Index: $imageIndex")
                    )
                    uploadedImageCount.element++
                    continue
                }

                // The random suffix in 1..10,000,000 varies the name per call, for example
                // protocol_image_2_4711.
                val imageName = "protocol_image_${imageIndex}_${(1..10_000_000).random()}"

                val imageResult =
                    repository.retryUpload {
                        uploadFileCoroutine(
                            repository,
                            mandatorApiKey,
                            mandatorEditApiKey,
                            uri,
                            imageName,
                            adapter,
                            listener,
                            protocols,
                            index,
                            imageCount,
                            uploadedImageCount
                        )
                    }
                if (imageResult.hasData()) {
                    // Adds 1 because the shared counter is only incremented after this branch.
                    listener.progress(protocols.size, index, imageCount, uploadedImageCount.element + 1, 0)
                    imageIds.add(imageResult.data!!)
                } else {
                    GSLogger.singleton().event(
                        "Bild hat keine Id vom Server erhalten.",
                        properties = mapOf("data" to "User: $username, Mandator: $mandatorName, Protokoll: $name, Index: $imageIndex, Bild: $imageName")
                    )
                }
                // Runs for every non-null image, whether its upload succeeded or failed.
                uploadedImageCount.element++
            }

            // This is all-or-nothing per protocol. For example, 3 images with one failed upload
            // leaves 2 of 3, which is logged, and the protocol is not sent.
            if (imageIds.size == protocol.images.size) {
                // Shadows the `Medium` list with just their ids for the DTO.
                val imageIds = imageIds.map { medium -> medium.id }
                val protocolIds = mutableListOf<Int>()
                if (protocol.finishTaskIds != null) {
                    for (id in protocol.finishTaskIds!!) {
                        // Finish tasks that have no server id yet are left out of the DTO without
                        // any log.
                        taskIdMap[id]?.let { taskId -> protocolIds.add(taskId) }
                    }
                }
                val protocolDto = protocol.getUploadDto(imageIds, protocolIds)

                val uploadResponse = repository.retryUpload {
                    uploadProtocolsCoroutine(
                        repository,
                        mandatorApiKey,
                        mandatorEditApiKey,
                        listOf(protocolDto),
                        adapter
                    )
                }
                // Only one DTO is sent per call, so only the first returned id is read; a missing
                // id counts as a failed protocol.
                val serverId = uploadResponse.data?.firstOrNull()
                if (serverId != null) {
                    uploadedProtocolsCount++
                    protocol.serverId = serverId
                    protocol.workflowStatus = Protocol.WORKFLOW_STATUS_UPLOADED
                    repository.protocolDao.saveOrUpdate(protocol)
                } else {
                    GSLogger.singleton().event(
                        "Protokoll hat keine Id vom Server erhalten.",
                        properties = mapOf("data" to "User: $username, Mandator: $mandatorName, Protokoll: $name")
                    )
                }
            } else {
                GSLogger.singleton().event(
                    "Protokoll konnte nicht hochgeladen werden, da nicht alle Bilder erfolgreich hochgeladen wurden.",
                    properties = mapOf("data" to "User: $username, Mandator: $mandatorName, Protokoll: $name, Bilder: ${imageIds.size} von ${protocol.images.size} hochgeladen")
                )
            }
        }

        // An empty `ids` list yields success, because 0 equals 0.
        return if (uploadedProtocolsCount == protocols.size) {
            NetworkResponse(
                ProtocolUploadResult(
                    protocols,
                    repository.context.getString(R.string.protocolUploadOk)
                ),
                LoadingStatus.SUCCESS
            )
        } else {
            GSLogger.singleton().event(
                "Es konnten nicht alle Protokolle erfolgreich hochgeladen werden.",
                properties = mapOf("data" to "User: $username, Mandator: $mandatorName, Protokoll: $uploadedProtocolsCount von ${protocols.size} hochgeladen")
            )
            // The message carries the uploaded and total counts, for example 2 and 3. Protocols
            // that were uploaded keep their saved server ids even though the overall result is an
            // error.
            Response.Factory.errorByNetwork(
                R.string.uploadOneOrMoreProtocolsFailed,
                messageString = repository.context.getString(
                    R.string.protocolUploadError,
                    uploadedProtocolsCount,
                    protocols.size
                )
            )
        }
    }
}
