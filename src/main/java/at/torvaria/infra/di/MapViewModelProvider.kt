/*
 * Builds a MapViewModel for an activity. It looks up six repositories and DAOs plus the
 * Application in the Kodein container by type, then hands them with the activity to the companion
 * create method of MapViewModel. The object implements the function type (Kodein, Activity) ->
 * MapViewModel, so it can be passed wherever such a function is expected.
 */
package at.torvaria.infra.di

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.map.MapViewModel
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

/**
 * Kodein Provider for Map View Model
 */
internal object MapViewModelProvider : (Kodein, Activity) -> MapViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): MapViewModel {
        with(MapViewModel) {
            // Named arguments run in the order written, so the FragmentActivity cast runs first
            // and throws ClassCastException for any other Activity before any lookup. Each
            // instance call then resolves its type from the container and fails if no binding
            // exists.
            return create(
                activity = activity as FragmentActivity,
                trackmanagementRepository = kodein.instance<TrackmanagementRepository>(),
                userRepository = kodein.instance<UserRepository>(),
                protocolRepository = kodein.instance<ProtocolRepository>(),
                roadblockRepository = kodein.instance<RoadblockRepository>(),
                configurationDao = kodein.instance<ConfigurationDao>(),
                taskmanagementRepository = kodein.instance<TaskmanagementRepository>(),
                context = kodein.instance<Application>()
            )
        }
    }
}
