/*
 * Creates a ProtocolViewModel for an activity. It resolves eight dependencies from Kodein through
 * TypeReference subclasses and passes them with the activity to the companion create method. One
 * of these is a Gson instance, which is requested under a tag rather than by type alone.
 */
package at.torvaria.infra.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.infra.viewcontroller.protocol.ProtocolViewModel
import com.github.salomonbrys.kodein.Kodein

/**
 * Kodein Provider for Protocol View Model
 */
internal object ProtocolViewModelProvider : (Kodein, Activity) -> ProtocolViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): ProtocolViewModel {
        with(ProtocolViewModel) {
            // The Gson lookup uses the tag "resource", so only a Gson bound under that exact tag
            // matches. A cast of a non-FragmentActivity throws before any lookup.
            return create(
                activity = activity as FragmentActivity,
                protocolRepository = kodein.Instance(ProtocolViewModelProtocolRepositoryType()),
                serviceObjectDao = kodein.Instance(ProtocolViewModelServiceObjectDaoType()),
                trackmanagementRepository = kodein.Instance(ProtocolViewModelTrackmanagementRepositoryType()),
                gson = kodein.Instance(ProtocolViewModelGsonType(), "resource"),
                commentRepository = kodein.Instance(ProtocolViewModelCommentRepositoryType()),
                userRepository = kodein.Instance(ProtocolViewModelUserRepositoryType()),
                taskmanagementRepository = kodein.Instance(ProtocolViewModelTaskmanagementRepositoryType()),
                configurationDao = kodein.Instance(ProtocolViewModelConfigurationDaoType())
            )
        }
    }
}
