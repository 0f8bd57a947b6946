/*
 * Produces a ServiceObjectViewModel for an activity by resolving repositories, the
 * ServiceObjectDao, the ConfigurationDao, a Gson and the Application from Kodein and forwarding
 * them to ServiceObjectViewModel.create.
 */
package at.torvaria.infra.di

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson

internal object ServiceObjectViewModelBinding : (Kodein, Activity) -> ServiceObjectViewModel {

    /**
     * The Gson is the one bound under the tag resource, not an untagged Gson. The cast throws for
     * any Activity that is not a FragmentActivity, and nothing is resolved until this invoke runs.
     */
    override fun invoke(kodein: Kodein, activity: Activity) =
        ServiceObjectViewModel.create(
            activity as FragmentActivity,
            kodein.instance<ProtocolRepository>(),
            kodein.instance<ServiceObjectDao>(),
            kodein.instance<TrackmanagementRepository>(),
            kodein.instance<Gson>("resource"),
            kodein.instance<UserRepository>(),
            kodein.instance<TaskmanagementRepository>(),
            kodein.instance<ConfigurationDao>(),
            kodein.instance<Application>())

}
