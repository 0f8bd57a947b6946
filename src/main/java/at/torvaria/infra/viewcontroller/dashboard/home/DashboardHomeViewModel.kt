/*
 * Holds a UserRepository and passes its JWT expiry check to the dashboard. create gets the
 * activity-scoped instance and calls init, which must run before checkJwtExpired because
 * userRepository is lateinit.
 */
package at.torvaria.infra.viewcontroller.dashboard.home

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.repository.UserRepository
import at.torvaria.library.storehouse.strategy.NetworkStrategy

class DashboardHomeViewModel : ViewModel() {

    companion object {
        fun create(activity: FragmentActivity, userRepository: UserRepository): DashboardHomeViewModel {
            // Each activity gets one shared instance, so calling create again re-runs init and
            // replaces the repository.
            val viewModel = ViewModelProviders.of(activity).get(DashboardHomeViewModel::class.java)
            viewModel.init(userRepository)
            return viewModel
        }
    }

    private lateinit var userRepository: UserRepository

    fun init(userRepository: UserRepository) {
        this.userRepository = userRepository
    }

    fun checkJwtExpired(): NetworkStrategy<InfraUser> = userRepository.checkJWTExpired()

}
