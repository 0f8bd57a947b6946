/*
 * Builds a DashboardViewModel for an activity by looking up five repositories in a Kodein
 * container and passing them, with the activity, to DashboardViewModel.create.
 */
package at.torvaria.infra.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.dashboard.DashboardViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

/**
 * A stateless object implementing the function type, so it can serve wherever a (Kodein, Activity)
 * factory is expected.
 */
internal object DashboardViewModelBinding : (Kodein, Activity) -> DashboardViewModel {

    /**
     * The activity must be a FragmentActivity, or the cast throws ClassCastException before any
     * repository is looked up.
     */
    override fun invoke(kodein: Kodein, activity: Activity) =
        DashboardViewModel.create(
            activity as FragmentActivity,
            kodein.instance<ProtocolRepository>(),
            kodein.instance<TrackmanagementRepository>(),
            kodein.instance<UserRepository>(),
            kodein.instance<TaskmanagementRepository>(),
            kodein.instance<RoadblockRepository>())

}
