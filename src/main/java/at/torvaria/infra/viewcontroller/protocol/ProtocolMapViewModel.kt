/*
 * Holds the state of a protocol map screen and loads its data from repositories and DAOs that are
 * handed in once through init. create gets the instance scoped to the activity and calls init, so
 * init has run before any other method reads the lateinit fields. The Task fields are the
 * repositories' own Task objects, so the screen can read what the refresh methods request. The
 * load methods put a protocol and its service object into the two LiveData fields with postValue,
 * which lets them be called off the main thread.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.content.Context
import android.preference.PreferenceManager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import at.torvaria.baselibrary.dao.model.config.MasterConfig
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.task.Task

import kotlinx.coroutines.launch

class ProtocolMapViewModel : ViewModel() {

    /**
     * The protocol being edited, posted by loadServiceObject and loadEditProtocol.
     */
    val editProtocol = MutableLiveData<Protocol>()
    val serviceObject = MutableLiveData<ServiceObject>()

    var roadblockLine: List<Position> = arrayListOf()

    /**
     * These Task references are copied from the repositories in init, so reading any of them
     * before init throws UninitializedPropertyAccessException.
     */
    lateinit var masterResource: Task<MasterConfig>
    lateinit var tasks: Task<List<ContwiseTask>>
    lateinit var serviceObjects: Task<List<ServiceObject>>
    lateinit var user: Task<InfraUser>

    lateinit var serviceObjectDao: ServiceObjectDao
    lateinit var mandator: Task<Mandator>

    private lateinit var trackmanagementRepository: TrackmanagementRepository
    private lateinit var userRepository: UserRepository
    private lateinit var protocolRepository: ProtocolRepository
    private lateinit var taskmanagementRepository: TaskmanagementRepository
    private lateinit var configurationDao: ConfigurationDao
    private lateinit var roadblockRepository: RoadblockRepository

    lateinit var context: Context

    /**
     * Assigns every lateinit field. create calls it again each time, so a reused instance takes
     * the newest references.
     */
    fun init(
            trackmanagementRepository: TrackmanagementRepository,
            userRepository: UserRepository,
            protocolRepository: ProtocolRepository,
            serviceObjectDao: ServiceObjectDao,
            context: Context,
            roadblockRepository: RoadblockRepository,
            configurationDao: ConfigurationDao,
            taskmanagementRepository: TaskmanagementRepository
    ) {
        this.trackmanagementRepository = trackmanagementRepository
        this.userRepository = userRepository
        this.protocolRepository = protocolRepository
        this.serviceObjectDao = serviceObjectDao
        this.configurationDao = configurationDao
        this.masterResource = trackmanagementRepository.masterResource

        this.mandator = trackmanagementRepository.mandator
        this.user = userRepository.authenticatedUser
        this.context = context
        this.serviceObjects = trackmanagementRepository.serviceObjectsData
        this.taskmanagementRepository = taskmanagementRepository
        this.tasks = taskmanagementRepository.tasksData
        this.roadblockRepository = roadblockRepository
    }

    fun refreshServiceObjects() {
        viewModelScope.launch {
            // Stops quietly while no authenticated user is loaded or the user Task holds no data,
            // because the mandator API key below comes from that user.
            if (user.value == null) {
                return@launch
            }
            if (!user.value!!.hasData()) {
                return@launch
            }
            // Layer ids come from the preference string set. Stored {"3","7"} gives [3, 7]; when
            // nothing is stored, the default {"-1"} gives [-1]; a null set gives an empty list.
            val selectedLayerList: List<Int> = PreferenceManager.getDefaultSharedPreferences(context)
                    .getStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))?.map {
                        it.toInt()
                    } ?: emptyList()
            // Runs in viewModelScope and awaits the request, but this method uses no part of the
            // result.
            trackmanagementRepository.getServicePositions(
                    NetworkMode.Normal(),
                    user.value!!.data!!.mandatorApiKey,
                    selectedLayerList
            ).async(this).await()
        }
    }

    fun refreshTasks() {
        // Falls back to mandator id -1 while the mandator Task has no data.
        taskmanagementRepository.getTasks(
                NetworkMode.Normal(),
                mandator.value?.data?.id ?: -1
        ).launchExecute(viewModelScope)
    }

    fun loadServiceObject(serviceObjectId: Int) {
        // The !! throws when no service object has this id, so callers must pass an existing id.
        val so = serviceObjectDao.findById(serviceObjectId)!!
        serviceObject.postValue(so)
        // Posts each matching protocol in turn. postValue hands values to the main thread, so when
        // several are posted quickly observers may see only the last one. When none match,
        // editProtocol keeps its earlier value.
        protocolRepository.findProtocolByServiceObject(so).forEach {
            editProtocol.postValue(it)
        }
    }

    fun loadEditProtocol(id: Int) {
        // Only the first protocol found is used. An empty result posts nothing, and a protocol
        // without a service object leaves the earlier serviceObject value in place.
        protocolRepository.findProtocolsByIds(listOf(id)).let {
            if (it.isNotEmpty()) {
                editProtocol.postValue(it[0])
                val serviceObject = it[0].serviceObject
                if (serviceObject != null) {
                    this.serviceObject.postValue(serviceObject)
                }
            }
        }
    }

    fun getAllRoadblocks(): List<Roadblock> {
        return roadblockRepository.findAllRoadblocks()
    }

    fun loadIcons(): List<Icon> {
        // When catchAll yields null, this returns an empty list rather than null.
        return catchAll {
            configurationDao.loadIcons()
        } ?: emptyList()
    }

    fun loadMandator(): Mandator? {
        // Returns null when catchAll yields null.
        return catchAll {
            configurationDao.loadMandator()
        }
    }

    companion object {
        fun create(
                activity: FragmentActivity,
                trackmanagementRepository: TrackmanagementRepository,
                userRepository: UserRepository,
                protocolRepository: ProtocolRepository,
                serviceObjectDao: ServiceObjectDao,
                context: Context,
                roadblockRepository: RoadblockRepository,
                configurationDao: ConfigurationDao,
                taskmanagementRepository: TaskmanagementRepository
        ): ProtocolMapViewModel {
            // ViewModelProviders returns the same instance for the same activity, so later screens
            // in that activity share these fields.
            val model = ViewModelProviders
                    .of(activity)
                    .get(ProtocolMapViewModel::class.java)

            model.init(
                    trackmanagementRepository,
                    userRepository,
                    protocolRepository,
                    serviceObjectDao,
                    context,
                    roadblockRepository,
                    configurationDao,
                    taskmanagementRepository
            )

            return model
        }
    }

}
