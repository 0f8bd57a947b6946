/*
 * Backs a screen that lists protocol collections, protocols and roadblocks whose workflow status
 * is new. create returns the activity-scoped instance and injects the repositories and the other
 * dependencies; the load and delete methods need protocolRepository or roadblockRepository to be
 * set first. Each load method queries its repository, sorts the result newest first, posts it to
 * its LiveData and also returns it. Each delete method removes the given ids one at a time and
 * then reloads the matching list, so observers see the list without the deleted entries. mandator
 * and currentProtocolCollection are captured from the repositories when create runs.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.library.storehouse.task.Task

class ProtocolListViewModel : ViewModel() {
    /**
     * The three lists are written only by the load methods, using postValue.
     */
    val protocolList = MutableLiveData<List<Protocol>>()
    val protocolCollectionList = MutableLiveData<List<ProtocolCollection>>()
    val roadblockList = MutableLiveData<List<Roadblock>>()

    lateinit var protocolRepository: ProtocolRepository
    private lateinit var trackmanagementRepository: TrackmanagementRepository
    private lateinit var taskmanagementRepository: TaskmanagementRepository
    lateinit var roadblockRepository: RoadblockRepository
    lateinit var userRepository: UserRepository
    lateinit var context: Context
    lateinit var mandator: Task<Mandator>
    lateinit var serviceObjectDao: ServiceObjectDao
    /**
     * Holds the object that protocolRepository.currentProtocolCollection returned when create ran.
     */
    lateinit var currentProtocolCollection : MutableLiveData<ProtocolCollection>


    companion object {
        /**
         * Factory method for obtaining the ProtocolListViewModel of the given
         * [FragmentActivity] and setting its repositories and dependencies.
         */
        fun create(activity: FragmentActivity, protocolRepository: ProtocolRepository, trackmanagementRepository:TrackmanagementRepository
                   ,serviceObjectDao: ServiceObjectDao, context: Application, roadblockRepository: RoadblockRepository
                   ,userRepository: UserRepository, taskmanagementRepository: TaskmanagementRepository): ProtocolListViewModel {
            val provider = ViewModelProviders.of(activity)
            // The same instance is returned for the same activity, and apply overwrites every
            // dependency on each call.
            return provider.get(ProtocolListViewModel::class.java)
                    .apply {
                        this.serviceObjectDao = serviceObjectDao
                        this.protocolRepository = protocolRepository
                        this.trackmanagementRepository = trackmanagementRepository
                        this.userRepository = userRepository
                        this.taskmanagementRepository = taskmanagementRepository
                        this.context = context
                        // Taken from trackmanagementRepository at creation time, not re-read later.
                        this.mandator = trackmanagementRepository.mandator
                        this.roadblockRepository = roadblockRepository
                        this.currentProtocolCollection = protocolRepository.currentProtocolCollection
                    }
        }
    }


    /**
     * Sorting is descending by endDate: a collection with a later endDate is listed before one
     * with an earlier endDate.
     */
    fun loadProtocolCollections() : List<ProtocolCollection> {
        val protocolCollections = protocolRepository.findAllProtocolCollectionsWithStatus(
                ProtocolCollection.WORFKLOW_STATUS_NEW
        ).sortedByDescending { it.endDate }

        protocolCollectionList.postValue(protocolCollections)
        return protocolCollections
    }

    /**
     * Only protocols in Protocol.WORKFLOW_STATUS_NEW are listed, ordered by editDate with the most
     * recent edit first.
     */
    fun loadProtocols() : List<Protocol> {
        val protocols = protocolRepository.findProtocolsWithStatus(
                Protocol.WORKFLOW_STATUS_NEW
        ).sortedByDescending { it.editDate }

        protocolList.postValue(protocols)
        return protocols
    }

    /**
     * Works like loadProtocols, but for roadblocks, using roadblockRepository.
     */
    fun loadRoadblocks() : List<Roadblock> {
        val roadblocks = roadblockRepository.findRoadblockWithStatus(
                Roadblock.WORKFLOW_STATUS_NEW
        ).sortedByDescending { it.editDate }

        roadblockList.postValue(roadblocks)
        return roadblocks
    }

    /**
     * Each id is passed to the repository separately, and duplicates are passed again. An empty
     * list deletes nothing but still triggers a reload.
     */
    fun deleteProtocolCollection(ids: List<Int>){
        for (id in ids) {
            protocolRepository.deleteProtocolCollection(id)
        }

        // Reloading makes protocolCollectionList post the list without the deleted collections.
        loadProtocolCollections()
    }

    /**
     * The list is reloaded once, after all ids have been deleted, rather than after each one.
     */
    fun deleteProtocols(ids: List<Int>){
        for (id in ids) {
            protocolRepository.deleteProtocol(id)
        }

        loadProtocols()
    }

    fun deleteRoadblocks(ids: List<Int>){
        for (id in ids) {
            roadblockRepository.deleteRoadblock(id)
        }


        // Posts the refreshed roadblock list to roadblockList.
        loadRoadblocks()
    }
}
