/*
 * Creates a ProtocolListResultViewModel through its companion create. It supplies only the
 * activity and a ProtocolRepository, which is resolved by passing a named TypeReference subclass
 * to Kodein's Instance lookup.
 */
package at.torvaria.infra.di

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import at.torvaria.infra.viewcontroller.protocol.ProtocolListResultViewModel
import com.github.salomonbrys.kodein.Kodein

/**
 * Kodein Provider for Protocol List Result View Model
 */
internal object ProtocolListResultViewModelProvider : (Kodein, Activity) -> ProtocolListResultViewModel {
    override fun invoke(kodein: Kodein, activity: Activity): ProtocolListResultViewModel {
        with(ProtocolListResultViewModel) {
            // The cast to FragmentActivity throws ClassCastException for any other Activity.
            return create(
                activity = activity as FragmentActivity,
                protocolRepository = kodein.Instance(ProtocolListResultViewModelProtocolRepositoryType())
            )
        }
    }
}
