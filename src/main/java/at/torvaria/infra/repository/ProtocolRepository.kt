/*
 * Thin wrappers forward single-table reads and writes to the protocol, collection and position
 * DAOs, and two LiveData fields publish the running collection and the last looked-up collection
 * to observers. A collection runs from startProtocollCollection, through repeated
 * addPointToProtocolCollectionLine calls that append positions to the position table, to
 * finishProtocolCollection, which moves those positions into the collection. The upload methods
 * return Storehouse network strategies that callers run with async(scope).await().
 * uploadProtocolCollection itself does this with uploadProtocols for unsent protocols, and it
 * wraps the collection request in retryUpload.
 */
package at.torvaria.infra.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionDao
import at.torvaria.infra.dao.model.protocol.ProtocolCollectionPositionDao
import at.torvaria.infra.dao.model.protocol.ProtocolDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.NetworkStrategy
import java.util.Date

/**
 * Protocols and protocol collections in Room, the running collection with its recorded track, and
 * their upload.
 */
class ProtocolRepository(
    val protocolDao: ProtocolDao,
    val contwiseTaskDao: ContwiseTaskDao,
    val protocolCollectionDao: ProtocolCollectionDao,
    val protocolCollectionPositionDao: ProtocolCollectionPositionDao,
    val trackmanagementRepository: TrackmanagementRepository,
    val userRepository: UserRepository,
    val protocolUploadRepository: ProtocolUploadRepository,
    val context: Application
) {

    /** The running collection; null when none is running. */
    val currentProtocolCollection = MutableLiveData<ProtocolCollection>()

    /** The collection last looked up by [findProtocolCollectionById]. */
    val detailProtocolCollection = MutableLiveData<ProtocolCollection>()

    fun saveOrUpdateProtocol(protocol: Protocol) = protocolDao.saveOrUpdate(protocol)

    fun deleteProtocol(id: Int) = protocolDao.delete(id)

    fun findProtocolsWithStatus(status: Int): List<Protocol> = protocolDao.findAllWithStatus(status)

    fun findProtocolsByIds(ids: List<Int>): List<Protocol> = protocolDao.findByIds(ids)

    fun findProtocolByServiceObject(serviceObject: ServiceObject): List<Protocol> =
        protocolDao.findByServiceObject(serviceObject)

    fun findAllNewServiceObjectIds(): Set<Int> = protocolDao.findAllNewServiceObjectIds()

    fun saveOrUpdateProtocolCollection(protocolCollection: ProtocolCollection) =
        protocolCollectionDao.saveOrUpdate(protocolCollection)

    fun findProtocolCollectionById(id: Int): ProtocolCollection? {
        val protocolCollection = protocolCollectionDao.findById(id)
        // postValue delivers the value to observers asynchronously on the main thread. An id with
        // no row leaves the previous detail collection in place.
        protocolCollection?.let { detailProtocolCollection.postValue(it) }
        return protocolCollection
    }

    fun deleteProtocolCollection(id: Int?) {
        id?.let { protocolCollectionDao.delete(it) }
    }

    fun findAllProtocolCollectionsWithStatus(status: Int): List<ProtocolCollection> =
        protocolCollectionDao.findAllWithStatus(status)

    fun findNewestProtocolCollection(): List<ProtocolCollection> = protocolCollectionDao.findNewestProtocolCollection()

    /**
     * Stores a new running collection. The position table holds the track of the running
     * collection only, so it starts empty.
     */
    fun startProtocollCollection() {
        protocolCollectionPositionDao.deleteAll()
        protocolCollectionDao.saveOrUpdate(ProtocolCollection(-1))
    }

    /**
     * Copies the recorded track into the collection and marks it new (ready for upload); the
     * running collection is then none.
     */
    fun finishProtocolCollection(comment: String?, protocolCollection: ProtocolCollection?) {
        protocolCollection?.let {
            // The position lookup takes no id. It relies on the table holding only the running
            // collection's track, which the clearing in startProtocollCollection and below keeps
            // true.
            it.positions.addAll(protocolCollectionPositionDao.getAllByProtocolCollectionId())
            it.endDate = Date()
            it.comment = comment
            it.workflowStatus = ProtocolCollection.WORFKLOW_STATUS_NEW
            protocolCollectionDao.saveOrUpdate(it)
        }
        // The running collection is cleared even when protocolCollection is null. The table is
        // emptied only after the save, so the copied track stays in the table if the save throws.
        currentProtocolCollection.postValue(null)
        protocolCollectionPositionDao.deleteAll()
    }

    fun getCurrentProtocolCollectionLine(): List<Position> = protocolCollectionPositionDao.getAllByProtocolCollectionId()

    fun addPointToProtocolCollectionLine(protocolCollectionId: Int, position: Position) =
        protocolCollectionPositionDao.save(protocolCollectionId, position)

    fun uploadProtocols(ids: List<Int>, listener: ProtocolUploadListener): NetworkStrategy<ProtocolUploadResult> =
        Storehouse.instance.getNetwork<ProtocolUploadResult>()
            .assembling(UploadProtocolsNetworkHandler(this, ids, listener))
            .build()

    /**
     * Uploads each collection after its protocols that are not sent yet; a collection goes up
     * with the server ids of its protocols and is then marked uploaded.
     */
    fun uploadProtocolCollection(ids: List<Int>, listener: ProtocolUploadListener): NetworkStrategy<ProtocolCollectionUploadResult> =
        Storehouse.instance.getNetwork<ProtocolCollectionUploadResult>()
            .assembling(object : StrategyHandler.Network<ProtocolCollectionUploadResult> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<ProtocolCollectionUploadResult>): NetworkResponse<out ProtocolCollectionUploadResult> {
                    // Ids without a stored collection are dropped here, so the final count is
                    // compared with the collections found, not with ids.size.
                    val collections = protocolCollectionDao.findByIds(ids)
                    var uploadedCount = 0
                    for (collection in collections) {
                        val unsentIds = findProtocolsByIds(collection.protocolIds)
                            .filter { it.workflowStatus == Protocol.WORKFLOW_STATUS_NEW }
                            .map { it.id }
                        // If there are no unsent protocols, the upload step is skipped. If their
                        // upload fails, the collection is skipped and not counted.
                        if (unsentIds.isNotEmpty() && !uploadProtocols(unsentIds, listener).async(adapter.scope).await().hasData()) {
                            continue
                        }
                        // The user is read for each collection. A missing login ends the whole run
                        // with an error, even after earlier collections went up.
                        val user = userRepository.authenticatedUser.value?.data
                            ?: return Response.errorByNetwork(R.string.pleaseAuthenticateForUsingApp)
                        // The protocols are read again instead of reusing the first query, so the
                        // serverId values come from the database after the upload step.
                        val serverIds = findProtocolsByIds(collection.protocolIds).map { it.serverId }
                        val response = retryUpload {
                            protocolUploadRepository.uploadProtocolCollection(
                                user.mandatorApiKey,
                                user.mandatorEditApiKey,
                                collection.getUploadDto(serverIds)
                            ).async(adapter.scope).await()
                        }
                        // Only an answer with data marks the collection uploaded. After three
                        // answers without data it keeps its status and is not counted.
                        response.data?.let {
                            collection.serverId = it
                            collection.workflowStatus = ProtocolCollection.WORKFLOW_STATUS_UPLOADED
                            protocolCollectionDao.saveOrUpdate(collection)
                            uploadedCount++
                        }
                    }
                    // For example, 3 collections found and 2 uploaded gives an error message
                    // formatted with 2 and 3. An empty ids list finds 0 collections, so 0 == 0 and
                    // the result is success.
                    return if (uploadedCount == collections.size) {
                        Response.success(ProtocolCollectionUploadResult(collections, context.getString(R.string.protocolCollectionUploadOk)))
                    } else {
                        Response.errorByNetwork(
                            R.string.errorWhenUploadingProtocols,
                            messageString = context.getString(R.string.protocolCollectionUploadError, uploadedCount, collections.size)
                        )
                    }
                }
            })
            .build()

    /**
     * Runs the upload up to [times] times until it answers with data; the last answer is returned.
     */
    suspend fun <T> retryUpload(times: Int = 3, upload: suspend () -> Response<out T>): Response<out T> {
        // The first attempt runs before the loop, so times = 3 means at most three calls: the
        // initial one plus repeat(2). With times of 1 or less, repeat does nothing and the single
        // answer is returned.
        var response = upload()
        repeat(times - 1) {
            // The check runs before each retry, so an answer with data returns at once without
            // another call.
            if (response.hasData()) return response
            response = upload()
        }
        return response
    }
}
