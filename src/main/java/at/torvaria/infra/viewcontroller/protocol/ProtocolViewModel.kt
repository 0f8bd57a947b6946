/*
 * Backs a protocol-editing screen: it holds the service object, the protocol being edited and a
 * task list as LiveData, and forwards loads and saves to repositories and DAOs. An instance comes
 * from create, which looks up the activity-scoped ViewModel and then calls init. Every lateinit
 * field is set only in init, so any method that uses them throws
 * UninitializedPropertyAccessException if it runs first. Both task loaders keep only open and
 * in-progress tasks, newest edit first, and post the result to taskList. Saving a protocol also
 * records its id in the current protocol collection.
 */
package at.torvaria.infra.viewcontroller.protocol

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
import at.torvaria.infra.repository.CommentRepository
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
import kotlinx.coroutines.launch

class ProtocolViewModel : ViewModel() {

    val serviceObject: MutableLiveData<ServiceObject> = MutableLiveData()
    val editProtocol: MutableLiveData<Protocol> = MutableLiveData()
    val taskList: MutableLiveData<List<ContwiseTask>> = MutableLiveData()

    /**
     * Set in init from the repositories' own properties, not created here; observers of these see
     * whatever the repositories put in them.
     */
    lateinit var currentProtocolCollection: MutableLiveData<ProtocolCollection>
    lateinit var selectedProtocolComment: MutableLiveData<String>
    lateinit var pictograms: Task<Map<String, Pictogram>>
    lateinit var mandator: Task<Mandator>
    lateinit var protocolRepository: ProtocolRepository
    lateinit var trackmanagementRepository: TrackmanagementRepository
    lateinit var commentRepository: CommentRepository
    lateinit var userRepository: UserRepository
    lateinit var taskmanagementRepository: TaskmanagementRepository
    lateinit var serviceObjectDao: ServiceObjectDao
    lateinit var configurationDao: ConfigurationDao
    lateinit var gson: Gson

    companion object {
        fun create(activity: FragmentActivity,
                   protocolRepository: ProtocolRepository,
                   serviceObjectDao: ServiceObjectDao,
                   trackmanagementRepository: TrackmanagementRepository,
                   gson: Gson,
                   commentRepository: CommentRepository,
                   userRepository: UserRepository,
                   taskmanagementRepository: TaskmanagementRepository,
                   configurationDao: ConfigurationDao): ProtocolViewModel {
            // Because the ViewModel is scoped to the activity, every fragment calling create gets
            // the same instance, and each call runs init again, replacing the dependencies.
            val viewModel =
                    ViewModelProviders.of(activity).get(ProtocolViewModel::class.java)
            viewModel.init(protocolRepository,
                           serviceObjectDao,
                           trackmanagementRepository,
                           gson,
                           commentRepository,
                           userRepository,
                           taskmanagementRepository,
                           configurationDao)
            return viewModel
        }
    }

    fun init(protocolRepository: ProtocolRepository,
             serviceObjectDao: ServiceObjectDao,
             trackmanagementRepository: TrackmanagementRepository,
             gson: Gson,
             commentRepository: CommentRepository,
             userRepository: UserRepository,
             taskmanagementRepository: TaskmanagementRepository,
             configurationDao: ConfigurationDao) {
        this.serviceObjectDao = serviceObjectDao
        this.protocolRepository = protocolRepository
        this.trackmanagementRepository = trackmanagementRepository
        this.currentProtocolCollection = protocolRepository.currentProtocolCollection
        this.pictograms = trackmanagementRepository.pictograms
        this.gson = gson
        this.commentRepository = commentRepository
        this.selectedProtocolComment = commentRepository.selectedProtocolComment
        this.mandator = trackmanagementRepository.mandator
        this.userRepository = userRepository
        this.taskmanagementRepository = taskmanagementRepository
        this.configurationDao = configurationDao
    }

    /**
     * Duplicates are detected by exact string equality, so a comment differing only in case or
     * whitespace is stored as a new template; nothing is written when the comment already exists.
     */
    fun saveCommentTemplate(comment: String) {
        val comments = commentRepository.loadProtocolComments().toMutableList()
        if (!comments.contains(comment)) {
            comments.add(comment)
            commentRepository.saveProtocolComments(comments)
        }
    }

    /**
     * Merges the tasks whose ids were passed in with the open and in-progress tasks from the
     * repository. The mandator id falls back to -1 while the mandator task has no data.
     */
    fun loadTasks(scope: CoroutineScope, taskIds: List<Int> = ArrayList()): Deferred<List<ContwiseTask>> =
            scope.async(Dispatchers.Main) {
                val tasksNetworkOrLocalStorageStrategy = taskmanagementRepository.getTasks(
                        NetworkMode.Normal(),
                        mandator.value?.data?.id ?: -1
                )

                val response = tasksNetworkOrLocalStorageStrategy.async(this).await()
                // A set removes duplicates using ContwiseTask's equals, so a task found both by id
                // and in the response appears once only if the two objects compare equal.
                val tasksById = taskmanagementRepository.getTasksByIds(taskIds).toMutableSet()

                // Returns without posting, so taskList keeps its previous value when nothing was
                // found.
                if (!response.hasData() && tasksById.isEmpty()) {
                    return@async emptyList<ContwiseTask>()
                }

                // add the open and in-progress tasks to the explicitly requested ones
                if (response.hasData()) {
                    tasksById.addAll(response.data!!.filter { task ->
                        task.state == ContwiseTask.WORKFLOW_STATUS_OPEN
                        ||
                        task.state == ContwiseTask.WORKFLOW_STATUS_inProgress
                    }.toMutableSet())
                }

                // Newest first: for edit dates 5, 9 and 7 the order becomes 9, 7, 5.
                val tasks = tasksById.toList().sortedByDescending { it.lastEditDate }

                taskList.postValue(tasks)

                tasks
            }

    /**
     * Like loadTasks but with no explicitly requested ids, and with TryUpdateFromNetwork as the
     * network mode.
     */
    fun refreshTasks(scope: CoroutineScope): Deferred<List<ContwiseTask>> = scope.async(Dispatchers.Main) {

        val tasksNetworkOrLocalStorageStrategy = taskmanagementRepository.getTasks(
                NetworkMode.TryUpdateFromNetwork(),
                mandator.value?.data?.id ?: -1)

        val response = tasksNetworkOrLocalStorageStrategy.async(this).await()

        // As in loadTasks, an empty response leaves taskList unchanged instead of posting an empty
        // list.
        if (!response.hasData()) {
            return@async emptyList<ContwiseTask>()
        }

        val tasks = response.data!!.filter { task ->
                    task.state == ContwiseTask.WORKFLOW_STATUS_OPEN
                    ||
                    task.state == ContwiseTask.WORKFLOW_STATUS_inProgress
                }.sortedByDescending { it.lastEditDate }

        taskList.postValue(tasks)

        tasks
    }

    /**
     * Awaits the check only so the launched coroutine lives until it finishes; the response itself
     * is not read here.
     */
    fun checkJWTExpired(scope: CoroutineScope) {
        scope.launch {
            val response = userRepository.checkJWTExpired()
            val networkResponse = response.async(this)
            networkResponse.await()
        }
    }

    /**
     * The lookup runs on the calling thread; postValue hands the result to observers on the main
     * thread, and a null result is posted too.
     */
    fun loadServiceObject(serviceObjectId: Int) {
        val serviceObj = serviceObjectDao.findById(serviceObjectId)
        serviceObject.postValue(serviceObj)
    }

    /**
     * Uses editProtocol.value = rather than postValue, so this must be called on the main thread.
     * The first save stores the passed protocol, and later saves only copy its id into the
     * protocol already held.
     */
    fun saveOrUpdateProtocol(protocol: Protocol) {
        protocolRepository.saveOrUpdateProtocol(protocol)

        if (editProtocol.value == null) {
            editProtocol.value = protocol
        }
        else {
            editProtocol.value?.let {
                it.id = protocol.id
            }
        }

        // Nothing happens when no collection is current. A protocol id is added and the collection
        // persisted only once, so saving the same protocol again leaves the collection untouched.
        currentProtocolCollection.value?.let {
            if (!it.protocolIds.contains(protocol.id)) {
                it.protocolIds.add(protocol.id)

                protocolRepository.saveOrUpdateProtocolCollection(it)
            }
        }
    }

    /**
     * Only the first match is used. When that protocol has no service object, serviceObject keeps
     * its earlier value.
     */
    fun loadEditProtocol(id: Int) {

        val protocols = protocolRepository.findProtocolsByIds(listOf(id))

        if (protocols.isNotEmpty()) {
            editProtocol.postValue(protocols[0])

            protocols[0].serviceObject?.let { serviceObjected ->
                serviceObject.postValue(serviceObjected)
            }
        }
    }

    /**
     * Both a thrown Throwable and a null result become an empty list.
     */
    fun loadIcons(): List<Icon> = try { configurationDao.loadIcons() }
                                  catch (e: Throwable) { null } ?: emptyList()

    /**
     * A null id is ignored, so no repository call is made.
     */
    fun deleteProtocol(id: Int?) {
        id?.let { protocolRepository.deleteProtocol(it) }
    }

    /**
     * Returns null when loading throws, so callers must handle a missing mandator.
     */
    fun loadMandator(): Mandator? = try { configurationDao.loadMandator() }
                                    catch (e: Throwable) { null }
}
