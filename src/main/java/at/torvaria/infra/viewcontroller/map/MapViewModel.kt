/*
 * Holds the map screen's state and connects it to the repositories. create fetches the
 * activity-scoped instance and calls init, which stores the injected repositories and exposes
 * their Task and LiveData holders as fields for the view. refreshTasks, loadInitialData and
 * getData each first re-authenticate with the stored credentials and stop if no user data comes
 * back; otherwise they use the user's mandatorId or mandatorApiKey for the later requests. The
 * protocol methods delegate to ProtocolRepository and publish through currentProtocolCollection,
 * and the last methods use ConfigurationDao, turning thrown errors into null or an empty list.
 * init must run before any other call, since nearly every field is lateinit.
 */
package at.torvaria.infra.viewcontroller.map

import android.app.Application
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
import at.torvaria.infra.dao.model.mandator.Pictogram
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.library.storehouse.MultiAdapter
import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.call.CallBuilder
import at.torvaria.library.storehouse.logger.AutoLogInfo
import at.torvaria.library.storehouse.model.MultiResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.MuliSession
import at.torvaria.library.storehouse.session.SessionIdentifier
import at.torvaria.library.storehouse.strategy.MultiErrorHandlingRoutine
import at.torvaria.library.storehouse.strategy.MultiStrategy
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.task.Task
import com.mapbox.mapboxsdk.camera.CameraPosition
import kotlinx.coroutines.launch

class MapViewModel : ViewModel() {

    internal lateinit var trackmanagementRepository: TrackmanagementRepository
    lateinit var userRepository: UserRepository
    private lateinit var protocolRepository: ProtocolRepository
    private lateinit var roadblockRepository: RoadblockRepository
    private lateinit var configurationDao: ConfigurationDao
    internal lateinit var taskmanagementRepository: TaskmanagementRepository
    lateinit var context: Context

    /**
     * These Task fields are read once in init from the repositories. The fetches in this class
     * await their own Tasks and never assign these fields.
     */
    lateinit var serviceObjects: Task<List<ServiceObject>>
    var serviceObjectsAndTasks: Task<MultiStrategy<Pair<List<ServiceObject>, List<ContwiseTask>>>>? = null

    lateinit var user: Task<InfraUser>
    lateinit var mandator: Task<Mandator>
    lateinit var masterResource: Task<MasterConfig>
    lateinit var tasks: Task<List<ContwiseTask>>

    lateinit var pictograms: Task<Map<String, Pictogram>>

    /**
     * This is the same LiveData instance ProtocolRepository holds, so values posted here reach
     * anyone observing the repository's field as well.
     */
    lateinit var currentProtocolCollection: MutableLiveData<ProtocolCollection>

    companion object {

        fun create(
            activity: FragmentActivity,
            trackmanagementRepository: TrackmanagementRepository,
            userRepository: UserRepository,
            protocolRepository: ProtocolRepository,
            roadblockRepository: RoadblockRepository,
            configurationDao: ConfigurationDao,
            taskmanagementRepository: TaskmanagementRepository,
            context: Application
        ): MapViewModel {
            // ViewModelProviders returns the existing instance for this activity if there is one,
            // so a recreated activity gets the same view model. init is still called again,
            // replacing every field with the passed objects.
            val viewModel = ViewModelProviders.of(activity).get(MapViewModel::class.java)
            viewModel.init(
                trackmanagementRepository,
                userRepository,
                protocolRepository,
                roadblockRepository,
                configurationDao,
                taskmanagementRepository,
                context
            )
            return viewModel
        }
    }

    fun init(
        trackmanagementRepository: TrackmanagementRepository,
        userRepository: UserRepository,
        protocolRepository: ProtocolRepository,
        roadblockRepository: RoadblockRepository,
        configurationDao: ConfigurationDao,
        taskmanagementRepository: TaskmanagementRepository,
        context: Context
    ) {
        this.trackmanagementRepository = trackmanagementRepository
        // trackmanagementRepository is assigned first because the Tasks on this and the next line,
        // and masterResource and pictograms below, are read from it.
        this.serviceObjects = this.trackmanagementRepository.serviceObjectsData
        this.mandator = this.trackmanagementRepository.mandator
        this.configurationDao = configurationDao
        this.userRepository = userRepository
        this.user = this.userRepository.authenticatedUser

        this.protocolRepository = protocolRepository
        this.roadblockRepository = roadblockRepository

        this.taskmanagementRepository = taskmanagementRepository
        this.tasks = this.taskmanagementRepository.tasksData
        this.context = context

        this.currentProtocolCollection = this.protocolRepository.currentProtocolCollection
        this.masterResource = this.trackmanagementRepository.masterResource
        this.pictograms = this.trackmanagementRepository.pictograms
    }

    /**
     * Only the single newest collection is checked. If it is not in WORKFLOW_STATUS_RUNNING the
     * result is null, even if an older collection is still running.
     */
    fun getLastOpenProtocolCollection(): ProtocolCollection? {

        val protocolCollection = protocolRepository.findNewestProtocolCollection().firstOrNull()

        if (protocolCollection != null && protocolCollection.workflowStatus == ProtocolCollection.WORKFLOW_STATUS_RUNNING) {
            return protocolCollection
        }

        return null
    }

    fun startProtocollCollection() {
        protocolRepository.startProtocollCollection()
        // The value is reread through getLastOpenProtocolCollection, so null is posted when the
        // newest collection is not running. postValue delivers it to observers later, on the main
        // thread.
        currentProtocolCollection.postValue(getLastOpenProtocolCollection())
    }

    /**
     * The given collection is posted as is, with no check of its workflow status.
     */
    fun resumeProtocolCollection(protocolCollection: ProtocolCollection) {
        currentProtocolCollection.postValue(protocolCollection)
    }

    /**
     * This method does not post anything to currentProtocolCollection itself.
     */
    fun finishProtocolCollection(comment: String?, procotolCollection: ProtocolCollection?) {
        protocolRepository.finishProtocolCollection(comment, procotolCollection)
    }

    fun getCurrentProtocolCollectionLine(): List<Position> {
        return protocolRepository.getCurrentProtocolCollectionLine()
    }

    fun addPointToProtocolCollectionLine(protocolCollectionId: Int, position: Position) {
        protocolRepository.addPointToProtocolCollectionLine(protocolCollectionId, position)
    }

    /**
     * Re-authenticates and then refetches the tasks for the user's mandator. The awaited task
     * result is discarded here.
     */
    fun refreshTasks(appConfigApiKey: String, appConfigMasterResourceId: Int) {

        viewModelScope.launch {

            val (username, password) = userRepository.getUsernameAndPassword()

            // ensure that the user is authenticated
            val userTask = userRepository.authenticate(username, password)

            val userResponse = userTask.async(this).await()

            // If authentication yields no data, the coroutine ends silently: no request is made
            // and nothing is posted.
            if (!userResponse.hasData()) {
                return@launch
            }

            // The data!! relies on the hasData() check above. Tasks are requested by mandatorId,
            // not by API key.
            taskmanagementRepository.getTasks(NetworkMode.Normal(), userResponse.data!!.mandatorId).async(this).await()
        }

    }

    // initial loading sequence: load user, load mandator, load master resource, pictograms, icons and mobile signs
    fun loadInitialData(appConfigApiKey: String, appConfigMasterResourceId: Int) {

        // Each request is awaited before the next starts, so the order in the comment above is the
        // order of the network calls. All results are discarded here.
        viewModelScope.launch {

            val (username, password) = userRepository.getUsernameAndPassword()

            // ensure that the user is authenticated
            val userTask =  userRepository.authenticate(username, password)

            val userResponse = userTask.async(this).await()

            if (!userResponse.hasData()) {
                return@launch
            }

            // set primitive layer filter
            val selectedLayers = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
                UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))?.map { it.toInt() } ?: listOf()

            // load mandator with resources

            trackmanagementRepository.getMandator(userResponse.data!!.mandatorApiKey).async(this).await()

            // The master resource is looked up by mandatorId, while the mandator, pictograms and
            // icons use mandatorApiKey.
            trackmanagementRepository.getAppMasterResource(userResponse.data!!.mandatorId).async(this).await()

            trackmanagementRepository.getPictograms(userResponse.data!!.mandatorApiKey).async(this).await()

            trackmanagementRepository.getIcons(userResponse.data!!.mandatorApiKey).async(this).await()

            // load the mobile signs bundle
            trackmanagementRepository.getMobileSignsBundle().async(this).await()
        }
    }

    // get data via multistrategy and use callback to update views
    // ResponseListener contains Response<Pair<List<ServiceObject>, List<ContwiseTask>>>
    fun getData(ignoreLastChanged: Boolean, closure: (ResponseListener<Pair<List<ServiceObject>, List<ContwiseTask>>>) -> Unit) {

        // The closure becomes the response handler, so it is called with the ResponseListener for
        // the combined pair of service objects and tasks.
        val call = CallBuilder<Pair<List<ServiceObject>, List<ContwiseTask>>>()
            .setResponseHandler(closure)
            .build()

        // The strategy is built with the default NetworkMode.Normal and launched in
        // viewModelScope.
        getMultipleData(ignoreLastChanged).setCallHandler(call)
            .launchExecute(viewModelScope)
    }

    // try to get multiple positions of all function (e.g. trucks)
    private fun getMultipleData(ignoreLastChanged: Boolean, networkMode: NetworkMode = NetworkMode.Normal())
            : MultiStrategy<Pair<List<ServiceObject>, List<ContwiseTask>>> {

        // The layer filter is read from preferences once, when the strategy is built, and not
        // again when finishHandler runs. Each stored string is parsed to an Int; with nothing
        // stored the default set gives [-1], and a stored {"3","7"} gives [3, 7].
        val selectedLayers = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
            UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))?.map { it.toInt() } ?: listOf()

        val storehouse = Storehouse.getInstance()

        // The session takes its context, overseer and preferences from the Storehouse singleton.
        // Its third argument is null.
        return MuliSession<Pair<List<ServiceObject>, List<ContwiseTask>>>(
            SessionIdentifier(),
            storehouse.context,
            null,
            AutoLogInfo(),
            storehouse.shOverseer,
            storehouse.pref
        ).assembling(object : StrategyHandler.Multi<Pair<List<ServiceObject>, List<ContwiseTask>>> {
                // Authentication, positions and tasks run strictly one after another in
                // adapter.scope, because each is awaited before the next call.
                override suspend fun finishHandler(adapter: MultiAdapter<Pair<List<ServiceObject>, List<ContwiseTask>>>): MultiResponse<Pair<List<ServiceObject>, List<ContwiseTask>>> {

                    val (username, password) = userRepository.getUsernameAndPassword()

                    // ensure that the user is authenticated
                    val userTask =  userRepository.authenticate(username, password)

                    val userResponse = userTask.async(adapter.scope).await()

                    if (!userResponse.hasData()) {
                        // When authentication fails, a finished response with two empty lists is
                        // returned, so the view gets an empty result rather than an error.
                        return Response.finish(ArrayList<ServiceObject>() to ArrayList<ContwiseTask>())
                    }

                    // ignoreLastChanged is passed through unchanged from getData.
                    val positionsResponse =
                        trackmanagementRepository.getServicePositions(networkMode, userResponse.data!!.mandatorApiKey, selectedLayers, ignoreLastChanged = ignoreLastChanged)
                            .async(adapter.scope).await()

                    val tasksResponse = taskmanagementRepository.getTasks(networkMode, userResponse.data!!.mandatorId)
                            .async(adapter.scope).await()

                    // A null data in either response becomes an empty list, so one failed fetch
                    // still delivers the other. For example, positions [a, b] with tasks null
                    // gives ([a, b], []).
                    return Response.finish(
                        (positionsResponse.data ?: ArrayList()) to (tasksResponse.data ?: ArrayList())
                    )

                }
            }).setErrorHandlingRoutine(MultiErrorHandlingRoutine.Meticulous())
            .build()

    }

    // REPOSITORY CALLS

    fun saveLastCameraPosition(cameraPosition: CameraPosition) {
        // Unlike the load methods below, there is no try here, so any exception from the DAO
        // reaches the caller.
        configurationDao.saveLastCameraPosition(cameraPosition)
    }

    fun loadLastCameraPosition(): CameraPosition? {
        return try {
            // Any failure in loading, not only a missing entry, ends up as null.
            configurationDao.loadLastCameraPosition().data
        } catch (e: Throwable) {
            null
        }
    }

    fun loadIcons(): List<Icon> {
        return try {
            // Either a thrown error or a null return from the DAO ends up as an empty list through
            // the elvis operator.
            configurationDao.loadIcons()
        } catch (e: Throwable) {
            null
        } ?: listOf()
    }

    fun loadMandator(): Mandator? {
        return try {
            // Exceptions become null, so callers cannot tell a missing mandator from a failed
            // read.
            configurationDao.loadMandator()
        } catch (e: Throwable) {
            null
        }
    }

}
