/*
 * A screen model that shows one service object with its new protocols and its open tasks. It
 * publishes results through LiveData fields that observers read. Dependencies are injected by
 * `init`, which the companion `create` calls right after fetching the activity-scoped instance.
 * Every other method reads the `lateinit` fields, so `init` must run first. `loadServiceObject`
 * posts the object and then the filtered protocols, and `deleteProtocols` reuses the same protocol
 * loader to republish the list.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import android.app.Application
import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.mandator.Pictogram
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.task.Task

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ServiceObjectViewModel: ViewModel() {
    lateinit var protocolRepository: ProtocolRepository
    lateinit var serviceObjectDao: ServiceObjectDao
    /**
     * Taken from the protocol repository during `init` rather than created here.
     */
    lateinit var currentProtocolCollection: MutableLiveData<ProtocolCollection>
    /**
     * Taken from the track management repository; `pictograms` and `mandator` are tasks whose
     * `value` may still be empty when first read.
     */
    lateinit var pictograms: Task<Map<String, Pictogram>>
    lateinit var trackmanagementRepository: TrackmanagementRepository
    lateinit var gson: Gson
    lateinit var mandator: Task<Mandator>
    lateinit var userRepository: UserRepository
    lateinit var taskmanagementRepository: TaskmanagementRepository
    /**
     * Only `loadIcons` and `loadMandator` use this field, and both swallow its exceptions.
     */
    private lateinit var configurationDao: ConfigurationDao
    lateinit var context: Context

    /**
     * `postValue` is used on these fields, so writers may run on any thread, and observers see
     * only the latest value if several posts land before the main thread runs.
     */
    val serviceObject: MutableLiveData<ServiceObject> = MutableLiveData()
    val taskList: MutableLiveData<List<ContwiseTask>> = MutableLiveData()
    val protocolList: MutableLiveData<List<Protocol>> = MutableLiveData()

    /**
     * Every `create` call runs this again and reassigns all fields, even when the provider hands
     * back an existing instance.
     */
    fun init(
        protocolRepository: ProtocolRepository,
        serviceObjectDao: ServiceObjectDao,
        trackmanagementRepository: TrackmanagementRepository,
        gson: Gson,
        userRepository: UserRepository,
        taskmanagementRepository: TaskmanagementRepository,
        configurationDao: ConfigurationDao,
        context: Application,
    ) {
        this.serviceObjectDao = serviceObjectDao
        this.protocolRepository = protocolRepository
        this.trackmanagementRepository = trackmanagementRepository
        this.currentProtocolCollection = protocolRepository.currentProtocolCollection
        this.pictograms = trackmanagementRepository.pictograms
        this.gson = gson
        this.mandator = trackmanagementRepository.mandator
        this.userRepository = userRepository
        this.taskmanagementRepository = taskmanagementRepository
        this.configurationDao = configurationDao
        this.context = context
    }

    /**
     * An unknown id posts nothing, so `serviceObject` and `protocolList` keep their earlier
     * values.
     */
    fun loadServiceObject(serviceObjectId: Int) {
        val serviceObject: ServiceObject? = serviceObjectDao.findById(serviceObjectId)
        if (serviceObject != null) {
            this.serviceObject.postValue(serviceObject)
            loadProtocolsForServiceObject(serviceObject.id)
        }
    }

    /**
     * Keeps only protocols with the new workflow status whose service object id matches; a
     * protocol without a service object never matches. Results are sorted with the newest
     * `editDate` first.
     */
    private fun loadProtocolsForServiceObject(serviceObjectId: Int): List<Protocol> {
        val protocols = protocolRepository.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW)
            .filter { it.serviceObject?.id == serviceObjectId }
            .sortedByDescending { it.editDate }
        protocolList.postValue(protocols)
        return protocols
    }

    /**
     * Same as `loadTasks` except for the network mode. When the mandator has no data yet, the id
     * `-1` is sent.
     */
    fun refreshTasks(scope: CoroutineScope): Deferred<List<ContwiseTask>> = scope.async(Dispatchers.Main) {
        val response = taskmanagementRepository.getTasks(NetworkMode.TryUpdateFromNetwork(), this@ServiceObjectViewModel.mandator.value?.data?.id ?: -1).async(this).await()
        // Without data the deferred result is an empty list, and `taskList` keeps its previous
        // value.
        if (response.hasData()) {
            // Keeps tasks that are open or in progress and orders them by `lastEditDate`, newest
            // first; for example, edit dates 3, 7, 5 come out as 7, 5, 3.
            val tasks = response.data!!.filter {
                it.state == ContwiseTask.WORKFLOW_STATUS_OPEN || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress
            }.sortedByDescending { it.lastEditDate}
            taskList.postValue(tasks)
            tasks
        } else {
            emptyList()
        }
    }

    fun loadTasks(scope: CoroutineScope): Deferred<List<ContwiseTask>> = scope.async(Dispatchers.Main) {
        val response = taskmanagementRepository.getTasks(NetworkMode.Normal(), this@ServiceObjectViewModel.mandator.value?.data?.id ?: -1).async(this).await()
        if (response.hasData()) {
            val tasks = response.data!!.filter {
                it.state == ContwiseTask.WORKFLOW_STATUS_OPEN || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress
            }.sortedByDescending { it.lastEditDate}
            taskList.postValue(tasks)
            tasks
        } else {
            emptyList()
        }
    }

    fun checkJWTExpired(scope: CoroutineScope) {
        // The returned `Deferred` is dropped, so the caller cannot await the check or see its
        // result.
        scope.async(Dispatchers.Main) {
            userRepository.checkJWTExpired().async(this).await()
        }
    }

    /**
     * Both a thrown `Throwable` and a null result from the DAO become an empty list.
     */
    fun loadIcons(): List<Icon> = try {
        configurationDao.loadIcons()
    } catch (e: Throwable) {
        null
    } ?: emptyList()

    /**
     * A failure in the DAO returns null, the same as when no mandator is stored.
     */
    fun loadMandator(): Mandator? = try {
        configurationDao.loadMandator()
    } catch (e: Throwable) {
        null
    }

    /**
     * Hands back the bundle task started in the caller's scope; the caller awaits it.
     */
    suspend fun getMobileSignsBundle(scope: CoroutineScope) = trackmanagementRepository.getMobileSignsBundle().async(scope)

    fun deleteProtocols(serviceObjectId: Int, ids: List<Int>) {
        // Deletes one id at a time; an empty `ids` list skips straight to the reload.
        ids.forEach { id ->
            protocolRepository.deleteProtocol(id)
        }
        // Reloading republishes `protocolList` so observers stop showing the deleted protocols.
        loadProtocolsForServiceObject(serviceObjectId)
    }

    companion object {
        /**
         * `ViewModelProviders.of(activity)` returns one instance per activity across calls, and
         * `init` then fills or overwrites its dependencies before the instance is returned.
         */
        fun create(
            activity: FragmentActivity,
            protocolRepository: ProtocolRepository,
            serviceObjectDao: ServiceObjectDao,
            trackmanagementRepository: TrackmanagementRepository,
            gson: Gson,
            userRepository: UserRepository,
            taskmanagementRepository: TaskmanagementRepository,
            configurationDao: ConfigurationDao,
            context: Application,
        ): ServiceObjectViewModel =
            ViewModelProviders.of(activity).get(ServiceObjectViewModel::class.java).also { customViewModel ->
                customViewModel.init(
                    protocolRepository,
                    serviceObjectDao,
                    trackmanagementRepository,
                    gson,
                    userRepository,
                    taskmanagementRepository,
                    configurationDao,
                    context,
                )
            }
    }
}
