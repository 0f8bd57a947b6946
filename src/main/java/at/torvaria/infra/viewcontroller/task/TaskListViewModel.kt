/*
 * Keeps the current mandator's open and in-progress tasks and publishes them to observers through
 * taskList. The companion create fetches the activity-scoped instance and assigns the repositories
 * and the mandator and user tasks; this must run before any other call, because those fields are
 * lateinit and throw if read unset. loadTasks and refreshTasks differ only in the NetworkMode they
 * pass. Both fetch the mandator's tasks, keep open and in-progress states, sort by newest edit,
 * post the list and return it as a Deferred. findTaskBySearch applies the same filter and sort to
 * search results synchronously.
 */
package at.torvaria.infra.viewcontroller.task

import android.app.Application
import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.task.TaskSearch
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.task.Task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TaskListViewModel : ViewModel() {
    lateinit var taskmanagementRepository: TaskmanagementRepository
    lateinit var mandator: Task<Mandator>
    lateinit var authenticatedUser: Task<InfraUser>
    lateinit var userRepository: UserRepository
    val taskList: MutableLiveData<List<ContwiseTask>> = MutableLiveData()

    fun loadTasks(scope: CoroutineScope, context: Context): Deferred<List<ContwiseTask>> {
        return scope.async(Dispatchers.Main) {
            val strategy = NetworkMode.Normal()
            // Falls back to -1 when the mandator task holds no data yet, so the repository is
            // still queried instead of the coroutine failing here.
            val mandatorId = mandator.value?.data?.id ?: -1
            val task = taskmanagementRepository.getTasks(strategy, mandatorId).async(this)
            val resultTasks = task.await()
            // On a result without data, taskList is not posted, so observers keep the previous
            // list, while the caller receives an empty list.
            return@async if (resultTasks.hasData()) {
                // Example: tasks (open, edited 10), (done, edited 50), (inProgress, edited 30)
                // become [inProgress@30, open@10]. The done task is dropped and the newest edit
                // comes first.
                val filteredTasks = resultTasks.data!!.filter {
                    it.state == ContwiseTask.WORKFLOW_STATUS_OPEN || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress
                }.sortedByDescending { it.lastEditDate }

                // The same list is both posted and returned, so a caller can await the Deferred or
                // observe taskList and get identical contents.
                taskList.postValue(filteredTasks)

                return@async filteredTasks
            } else {
                return@async emptyList<ContwiseTask>()
            }
        }
    }

    fun refreshTasks(scope: CoroutineScope, context: Context): Deferred<List<ContwiseTask>> {
        return scope.async(Dispatchers.Main) {
            // This is the only line that differs from loadTasks: it passes TryUpdateFromNetwork
            // where loadTasks passes Normal.
            val strategy = NetworkMode.TryUpdateFromNetwork()
            val mandatorId = mandator.value?.data?.id ?: -1
            val task = taskmanagementRepository.getTasks(strategy, mandatorId).async(this)
            val resultTasks = task.await()
            return@async if (resultTasks.hasData()) {
                val filteredTasks = resultTasks.data!!.filter {
                    it.state == ContwiseTask.WORKFLOW_STATUS_OPEN || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress
                }.sortedByDescending { it.lastEditDate }

                taskList.postValue(filteredTasks)

                return@async filteredTasks
            } else {
                return@async emptyList<ContwiseTask>()
            }
        }
    }

    /**
     * Runs on the caller's thread with no coroutine. postValue lets observers be notified on the
     * main thread even if this is called from a background thread.
     */
    fun findTaskBySearch(search: TaskSearch): List<ContwiseTask> {
        val foundTasks = taskmanagementRepository.findTasksBySearch(search).filter {
            it.state == ContwiseTask.WORKFLOW_STATUS_OPEN || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress
        }.sortedByDescending { it.lastEditDate }

        taskList.postValue(foundTasks)

        return foundTasks
    }

    fun checkJWTExpired(scope: CoroutineScope) {
        // The Job is not kept and nothing is returned, so callers cannot wait for the check or see
        // its outcome.
        scope.launch {
            val task = userRepository.checkJWTExpired().async(this)
            task.await()
        }
    }

    companion object {
        fun create(activity: FragmentActivity,
                   userRepository: UserRepository,
                   taskmanagementRepository: TaskmanagementRepository,
                   trackmanagementRepository: TrackmanagementRepository,
                   context: Application)
                : TaskListViewModel {
            // The provider returns one instance per activity, so a repeated create reassigns the
            // fields on that same instance.
            val viewModel = ViewModelProviders.of(activity).get(TaskListViewModel::class.java)
            viewModel.userRepository = userRepository
            viewModel.taskmanagementRepository = taskmanagementRepository
            viewModel.mandator = trackmanagementRepository.mandator
            viewModel.authenticatedUser = userRepository.authenticatedUser

            return viewModel
        }
    }
}
