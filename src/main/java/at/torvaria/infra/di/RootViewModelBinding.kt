/*
 * Assembles a RootViewModel for an activity from five repositories, the ConfigurationDao, the push
 * worker and the Application, and hands them to RootViewModel.create.
 */
package at.torvaria.infra.di

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.root.RootViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object RootViewModelBinding : (Kodein, Activity) -> RootViewModel {

    /**
     * The arguments are positional, so any change here must follow create's parameter order. The
     * push worker bypasses Kodein through singleton(), while every other dependency is looked up
     * in the container on each invocation, and a non-FragmentActivity makes the first cast throw.
     */
    override fun invoke(kodein: Kodein, activity: Activity) =
        RootViewModel.create(
            activity as FragmentActivity,
            kodein.instance<TrackmanagementRepository>(),
            kodein.instance<UserRepository>(),
            kodein.instance<ProtocolRepository>(),
            kodein.instance<RoadblockRepository>(),
            kodein.instance<ConfigurationDao>(),
            kodein.instance<TaskmanagementRepository>(),
            FirebasePushNotificationWorker.singleton(),
            kodein.instance<Application>())

}
