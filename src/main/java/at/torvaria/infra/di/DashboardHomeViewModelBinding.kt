/*
 * Creates a DashboardHomeViewModel for an activity-scoped Kodein binding. It pairs the requesting
 * activity with the UserRepository resolved from the scoped container.
 */
package at.torvaria.infra.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.dashboard.home.DashboardHomeViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

object DashboardHomeViewModelBinding : (Kodein, Activity) -> DashboardHomeViewModel {
    override fun invoke(scopedSingleton: Kodein, activity: Activity): DashboardHomeViewModel {
        // The cast throws ClassCastException unless the activity is a FragmentActivity, which is
        // the type create receives.
        val fragmentActivity = activity as FragmentActivity
        val userRepository = scopedSingleton.instance<UserRepository>()

        return DashboardHomeViewModel.create(fragmentActivity, userRepository)
    }
}
