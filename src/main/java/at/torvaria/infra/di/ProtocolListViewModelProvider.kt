/*
 * Creates a ProtocolListViewModel for an activity. Each of its seven dependencies, including the
 * Application as context, is fetched from Kodein by passing a dedicated TypeReference subclass to
 * Instance. The results go, together with the activity, into the companion create method.
 */
package at.torvaria.infra.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.infra.viewcontroller.protocol.ProtocolListViewModel
import com.github.salomonbrys.kodein.Kodein

/**
 * Kodein Provider for Protocol List View Model
 */
internal object ProtocolListViewModelProvider : (Kodein, Activity) -> ProtocolListViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): ProtocolListViewModel {
        with(ProtocolListViewModel) {
            // The FragmentActivity cast is evaluated before the lookups and throws for any other
            // Activity. A lookup for which the container holds no binding fails the whole
            // creation.
            return create(
                activity = activity as FragmentActivity,
                protocolRepository = kodein.Instance(ProtocolListViewModelProtocolRepositoryType()),
                trackmanagementRepository = kodein.Instance(ProtocolListViewModelTrackmanagementRepositoryType()),
                serviceObjectDao = kodein.Instance(ProtocolListViewModelServiceObjectDaoType()),
                context = kodein.Instance(ProtocolListViewModelApplicationType()),
                roadblockRepository = kodein.Instance(ProtocolListViewModelRoadblockRepositoryType()),
                userRepository = kodein.Instance(ProtocolListViewModelUserRepositoryType()),
                taskmanagementRepository = kodein.Instance(ProtocolListViewModelTaskmanagementRepositoryType())
            )
        }
    }
}
