/*
 * Gives a dashboard screen an activity-scoped ViewModel that holds five repositories and refreshes
 * tasks in its coroutine scope. create fetches the activity's instance and then calls init. init
 * must run before refreshTasks, because the fields are lateinit. refreshTasks reads the stored
 * credentials, authenticates with them, and on success requests the tasks for the user's
 * mandatorId.
 */
package at.torvaria.infra.viewcontroller.dashboard

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope

import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.library.storehouse.strategy.NetworkMode

import kotlinx.coroutines.launch

class DashboardViewModel : ViewModel() {

    /**
     * Reading any of these fields before init throws UninitializedPropertyAccessException.
     */
    private lateinit var protocolRepository: ProtocolRepository
    private lateinit var trackmanagementRepository: TrackmanagementRepository
    private lateinit var userRepository: UserRepository
    private lateinit var taskmanagementRepository: TaskmanagementRepository
    private lateinit var roadblockRepository: RoadblockRepository

    companion object {
        fun create(activity: FragmentActivity, protocolRepository: ProtocolRepository,
                   trackmanagementRepository: TrackmanagementRepository, userRepository: UserRepository,
                   taskmanagementRepository: TaskmanagementRepository, roadblockRepository: RoadblockRepository):
                DashboardViewModel {
            // The same instance comes back for the same activity, so each create call reassigns
            // the repositories on it.
            val viewModel = ViewModelProviders.of(activity).get(DashboardViewModel::class.java)
            viewModel.init(protocolRepository, trackmanagementRepository,
                    userRepository, taskmanagementRepository, roadblockRepository)

            return viewModel
        }
    }

    fun init(protocolRepository: ProtocolRepository, trackmanagementRepository: TrackmanagementRepository,
             userRepository: UserRepository, taskmanagementRepository: TaskmanagementRepository,
             roadblockRepository: RoadblockRepository) {
        this.protocolRepository = protocolRepository
        this.trackmanagementRepository = trackmanagementRepository
        this.userRepository = userRepository
        this.taskmanagementRepository = taskmanagementRepository
        this.roadblockRepository = roadblockRepository
    }

    fun refreshTasks(appConfigApiKey: String, appConfigMasterResourceId: Int) {
        // The coroutine is cancelled when the ViewModel is cleared, which stops a refresh that is
        // still in progress.
        viewModelScope.launch {
            val (username, password) = userRepository.getUsernameAndPassword()
            val user = userRepository.authenticate(username, password).async(this).await()
            // Failed authentication ends the refresh without requesting tasks.
            if(!user.hasData())
                return@launch
            // The `!!` relies on hasData meaning that data is non-null, and mandatorId selects
            // which tasks are requested.
            taskmanagementRepository.getTasks(NetworkMode.Normal(), user.data!!.mandatorId).async(this).await()
        }
    }
}
