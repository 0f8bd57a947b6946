/*
 * RootViewModel gives the root screen one place to reach its track, task, user, protocol,
 * roadblock and configuration data. create fetches the activity-scoped instance and calls init,
 * and init must run first because every repository and stream field is lateinit. The loading
 * methods launch in viewModelScope and first authenticate with the stored credentials. Only when
 * that succeeds do they await the repository Tasks one after another, using the mandator id or API
 * key from the authentication result. The upload, lookup and camera methods pass straight through
 * to a repository or the ConfigurationDao, and the DAO lookups turn a thrown error into null or an
 * empty map.
 */
package at.torvaria.infra.viewcontroller.root

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import at.torvaria.baselibrary.dao.model.config.MasterConfig
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.mandator.Pictogram
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.repository.ProtocolCollectionUploadResult
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.ProtocolUploadListener
import at.torvaria.infra.repository.ProtocolUploadResult
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.RoadblockUploadListener
import at.torvaria.infra.repository.RoadblockUploadResult
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.map.CustomSyncDialog
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.strategy.NetworkStrategy
import at.torvaria.library.storehouse.task.Task
import com.mapbox.mapboxsdk.camera.CameraPosition
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class RootViewModel : ViewModel() {

    /**
     * These repositories are set only in init; reading one before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var trackmanagementRepository: TrackmanagementRepository
    private lateinit var taskmanagementRepository: TaskmanagementRepository
    lateinit var userRepository: UserRepository
    private lateinit var protocolRepository: ProtocolRepository
    private lateinit var roadblockRepository: RoadblockRepository
    private lateinit var configurationDao: ConfigurationDao
    private lateinit var firebasePushNotificationWorker: FirebasePushNotificationWorker

    /**
     * create passes the Application here; it is used for string resources and the default shared
     * preferences.
     */
    lateinit var context: Context

    /**
     * These streams are not built here: init takes them from the repository properties, so each
     * one changes only through its repository.
     */
    lateinit var tasks: Task<List<ContwiseTask>>
    lateinit var user: Task<InfraUser>
    lateinit var currentProtocolCollection: MutableLiveData<ProtocolCollection>

    lateinit var mandator: Task<Mandator>
    lateinit var serviceObjects: Task<List<ServiceObject>>
    lateinit var masterResource: Task<MasterConfig>
    lateinit var pictograms: Task<Map<String, Pictogram>>

    companion object {
        fun create(
            activity: FragmentActivity,
            trackmanagementRepository: TrackmanagementRepository,
            userRepository: UserRepository,
            protocolRepository: ProtocolRepository,
            roadblockRepository: RoadblockRepository,
            configurationDao: ConfigurationDao,
            taskmanagementRepository: TaskmanagementRepository,
            firebasePushNotificationWorker: FirebasePushNotificationWorker,
            context: Application
        ): RootViewModel {
            // ViewModelProviders returns the same instance for the same activity, including after
            // a configuration change, so init runs again on every create call and replaces all
            // fields with the new arguments.
            val model = ViewModelProviders.of(activity).get(RootViewModel::class.java)
            model.init(
                trackmanagementRepository,
                userRepository,
                protocolRepository,
                roadblockRepository,
                configurationDao,
                taskmanagementRepository,
                firebasePushNotificationWorker,
                context
            )
            return model
        }
    }

    fun init(
        trackmanagementRepository: TrackmanagementRepository,
        userRepository: UserRepository,
        protocolRepository: ProtocolRepository,
        roadblockRepository: RoadblockRepository,
        configurationDao: ConfigurationDao,
        taskmanagementRepository: TaskmanagementRepository,
        firebasePushNotificationWorker: FirebasePushNotificationWorker,
        context: Context
    ) {
        this.trackmanagementRepository = trackmanagementRepository

        this.serviceObjects = trackmanagementRepository.serviceObjectsData
        this.mandator = trackmanagementRepository.mandator
        this.configurationDao = configurationDao

        this.userRepository = userRepository
        this.user = userRepository.authenticatedUser

        this.protocolRepository = protocolRepository
        this.roadblockRepository = roadblockRepository

        this.taskmanagementRepository = taskmanagementRepository
        this.tasks = taskmanagementRepository.tasksData
        this.firebasePushNotificationWorker = firebasePushNotificationWorker
        this.context = context

        // This LiveData is the one protocolRepository exposes, so observers attached here see the
        // protocol collection the repository publishes.
        this.currentProtocolCollection = protocolRepository.currentProtocolCollection

        this.masterResource = trackmanagementRepository.masterResource
        this.pictograms = trackmanagementRepository.pictograms
    }

    /**
     * Delegates to the repository with the NEW workflow status, so only protocols that have not
     * yet been uploaded are returned.
     */
    fun getNewProtocols(): List<Protocol> {
        return protocolRepository.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW)
    }

    /**
     * Delegates to the repository with the roadblock NEW workflow status, so only roadblocks that
     * have not yet been uploaded are returned.
     */
    fun getNewRoadblocks(): List<Roadblock> {
        return roadblockRepository.findRoadblockWithStatus(Roadblock.WORKFLOW_STATUS_NEW)
    }

    /**
     * Delegates to the repository with the NEW workflow status for protocol collections.
     */
    fun getNewProtocolCollections(): List<ProtocolCollection> {
        return protocolRepository.findAllProtocolCollectionsWithStatus(ProtocolCollection.WORFKLOW_STATUS_NEW)
    }

    /**
     * Looks only at the first entry of the repository's list. An empty list gives null, and so
     * does a first entry that is not RUNNING, even when a later entry is running.
     */
    fun getLastOpenProtocolCollection(): ProtocolCollection? {
        val list = protocolRepository.findNewestProtocolCollection()
        val last = list.firstOrNull()
        if (last?.workflowStatus == ProtocolCollection.WORKFLOW_STATUS_RUNNING) {
            return last
        }
        return null
    }

    /**
     * The listener and the selected ids go to the repository unchanged; the caller runs the
     * returned strategy.
     */
    fun uploadRoadblocks(selectedIds: List<Int>, listener: RoadblockUploadListener): NetworkStrategy<RoadblockUploadResult> {
        return roadblockRepository.uploadRoadblocks(selectedIds, listener)
    }

    /**
     * Passes the selected protocol ids and the listener to the repository and returns its strategy
     * unchanged.
     */
    fun uploadProtocols(selectedIds: List<Int>, listener: ProtocolUploadListener): NetworkStrategy<ProtocolUploadResult> {
        return protocolRepository.uploadProtocols(selectedIds, listener)
    }

    /**
     * Passes the selected collection ids and the listener to the repository's collection upload
     * and returns its strategy unchanged.
     */
    fun uploadProtocolCollections(selectedIds: List<Int>, listener: ProtocolUploadListener): NetworkStrategy<ProtocolCollectionUploadResult> {
        return protocolRepository.uploadProtocolCollection(selectedIds, listener)
    }

    /**
     * Uploads the given new items one after another and then reloads service objects and tasks,
     * showing the progress on the activity (see syncUploadAndLoad).
     */
    suspend fun synchronize(
        activity: RootActivity,
        protocols: List<Protocol>,
        protocolCollections: List<ProtocolCollection>,
        roadblocks: List<Roadblock>,
        alert: CustomSyncDialog
    ) = coroutineScope {
        // coroutineScope suspends until every coroutine started inside it has finished. The
        // protocol list is handed over inside a Ref.ObjectRef whose element starts as the given
        // list.
        syncUploadAndLoad(activity, Ref.ObjectRef<List<Protocol>>().apply { element = protocols }, protocolCollections, roadblocks, alert)
    }

    /**
     * Authenticates, then fetches tasks in NetworkMode.Normal for the user's mandator; the awaited
     * result is not read here.
     */
    fun refreshTasks(appConfigApiKey: String, appConfigMasterResourceId: Int) {
        viewModelScope.launch {
            val (username, password) = userRepository.getUsernameAndPassword()
            val deferred = userRepository.authenticate(username, password)
            // async(this) starts the repository Task in this coroutine, and await suspends until
            // its response is ready.
            val authenticateResponse = deferred.async(this).await()

            // A response without data is treated as a failed login, and the method ends without
            // any callback.
            if (!authenticateResponse.hasData()) {
                // user is not authenticated
                return@launch
            }

            // The !! depends on the hasData() check just above.
            val getTasksDeferred = taskmanagementRepository.getTasks(NetworkMode.Normal(), authenticateResponse.data!!.mandatorId)
            getTasksDeferred.async(this).await()
        }
    }

    /**
     * On each path that completes, the closure gets one user-facing message: the login prompt, a
     * success text or an error text.
     */
    fun loadServiceObjectsAndTaskFromNetwork(appConfigApiKey: String, appConfigMasterResourceId: Int, closure: (message: String) -> Unit) {
        viewModelScope.launch {
            val (username, password) = userRepository.getUsernameAndPassword()

            // This default message is only used when authentication fails.
            var message = context.getString(R.string.pleaseAuthenticateForUsingApp)

            val deferred = userRepository.authenticate(username, password)
            val authenticateResponse = deferred.async(this).await()

            if (!authenticateResponse.hasData()) {
                closure(message)
                return@launch
            }

            // Stored layer ids are strings and are parsed to Int: {"3","7"} becomes [3, 7]. When
            // nothing is stored, the default {"-1"} gives [-1].
            val selectedIds = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
                UserRepository.PREF_SELECTED_LAYER_LIST, setOf(
                    "-1"
                )
            )?.map { it.toInt() } ?: emptyList()

            // Positions and tasks are awaited one after the other, both in TryUpdateFromNetwork
            // mode.
            val deferredActions = trackmanagementRepository.getServicePositions(
                NetworkMode.TryUpdateFromNetwork(), authenticateResponse.data!!.mandatorApiKey, selectedIds
            )
            val posResponse = deferredActions.async(this).await()

            val serviceAction = taskmanagementRepository.getTasks(NetworkMode.TryUpdateFromNetwork(), authenticateResponse.data!!.mandatorId)
            val actionResponse = serviceAction.async(this).await()

            // Both responses must have data and both must come from the network. If the tasks were
            // served only from the local store, the positions still count as fetched but the error
            // text is shown.
            if (posResponse.hasData() && posResponse.isNetworkResponse &&
                actionResponse.hasData() && actionResponse.isNetworkResponse) {
                message = context.getString(R.string.refreshDataSuccess)
            } else {
                message = context.getString(R.string.refreshDataError)
            }
            closure(message)
        }
    }

    /**
     * Its only work is the authenticate call; both branches of the result check end the coroutine
     * without further steps.
     */
    fun loadLocalUser() {
        viewModelScope.launch {
            val (username, password) = userRepository.getUsernameAndPassword()

            val deferred = userRepository.authenticate(username, password)
            val authenticateResponse = deferred.async(this).await()

            if (authenticateResponse.hasData()) {

            } else {
                // user is not authenticated
                return@launch
            }
        }
    }

    /**
     * After a successful login, this awaits master resource, mandator, pictograms, icons and the
     * mobile signs bundle, in that order. None of the responses is checked here, so an error in
     * one step does not stop the next.
     */
    fun loadInitialData(appConfigApiKey: String, appConfigMasterResourceId: Int) {
        viewModelScope.launch {
            val (username, password) = userRepository.getUsernameAndPassword()

            val deferred = userRepository.authenticate(username, password)
            val authenticateResponse = deferred.async(this).await()

            if (authenticateResponse.hasData()) {

            } else {
                // user is not authenticated
                return@launch
            }

            val selectedIds = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
                UserRepository.PREF_SELECTED_LAYER_LIST, setOf(
                    "-1"
                )
            )?.map { it.toInt() } ?: emptyList()

            // The master resource is requested by mandator id, while the next three requests use
            // the mandator API key.
            val deferredMasterConfig =
                trackmanagementRepository.getAppMasterResource(authenticateResponse.data!!.mandatorId)
            val masterConfigResponse = deferredMasterConfig.async(this).await()

            val deferredMandator =
                trackmanagementRepository.getMandator(authenticateResponse.data!!.mandatorApiKey)
            val mandatorResponse = deferredMandator.async(this).await()

            val deferredPictograms = trackmanagementRepository.getPictograms(authenticateResponse.data!!.mandatorApiKey)
            val pictogramResponse = deferredPictograms.async(this).await()

            val deferredIcons = trackmanagementRepository.getIcons(authenticateResponse.data!!.mandatorApiKey)
            val iconResponse = deferredIcons.async(this).await()

            // Mobile signs resource
            val mobileSignsDeferred = trackmanagementRepository.getMobileSignsBundle()
            val mobileSignsResponse = mobileSignsDeferred.async(this).await()
        }
    }

    /**
     * Local track and task data is deleted at once, but the reload is launched in viewModelScope.
     * This call therefore returns before new data arrives, and if login fails nothing replaces the
     * deleted data.
     */
    fun loadNewVersionData(appConfigApiKey: String, appConfigMasterResourceId: Int) {
        trackmanagementRepository.deleteLocalData()
        taskmanagementRepository.deleteLocalTasks()
        loadInitialData(appConfigApiKey, appConfigMasterResourceId)
    }

    /**
     * Passes the camera position straight to the ConfigurationDao for storage.
     */
    fun saveLastCameraPosition(cameraPosition: CameraPosition) {
        configurationDao.saveLastCameraPosition(cameraPosition)
    }

    /**
     * Any Throwable from the DAO is turned into null, the same result as no stored position.
     */
    fun loadLastCameraPosition(): CameraPosition? {
        return try {
            configurationDao.loadLastCameraPosition().data
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * A thrown error and a null result both become an empty map: if the DAO throws, the caller
     * gets emptyMap() rather than an exception.
     */
    fun loadCompositeIconIds(): Map<Int, Int> {
        return try {
            configurationDao.loadCompositeIconIds()
        } catch (e: Throwable) {
            null
        } ?: emptyMap<Int, Int>()
    }

    /**
     * Same fallback as the composite icon ids: an error or null gives an empty map.
     */
    fun loadCompositeIconSvgs(): Map<Int, String> {
        return try {
            configurationDao.loadCompositeIconSvgs()
        } catch (e: Throwable) {
            null
        } ?: emptyMap<Int, String>()
    }

    /**
     * Task composite icon ids use the same fallback: an error or null gives an empty map.
     */
    fun loadTaskCompositeIconIds(): Map<Int, Int> {
        return try {
            configurationDao.loadTaskCompositeIconIds()
        } catch (e: Throwable) {
            null
        } ?: emptyMap()
    }

    /**
     * Task composite icon SVGs also fall back to an empty map on an error or null.
     */
    fun loadTaskCompositeIconSvgs(): Map<Int, String> {
        return try {
            configurationDao.loadTaskCompositeIconSvgs()
        } catch (e: Throwable) {
            null
        } ?: emptyMap()
    }

    /**
     * Passes the ViewModel's scope, which is cancelled when the ViewModel is cleared, and null as
     * the second argument to the push connector's server sync.
     */
    fun syncPushNotifications() {
        firebasePushNotificationWorker.connector.syncServer(viewModelScope, null)
    }
}
