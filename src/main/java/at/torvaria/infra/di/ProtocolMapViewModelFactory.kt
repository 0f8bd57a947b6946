/*
 * Builds a ProtocolMapViewModel for an activity, pulling each of its dependencies from the given
 * Kodein container every time it is invoked. Because lookup happens inside invoke, a missing
 * binding only shows up when this factory runs.
 */
package at.torvaria.infra.di

import android.app.Activity
import android.app.Application

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.viewcontroller.protocol.ProtocolMapViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object ProtocolMapViewModelFactory : Function2<Kodein, Activity, ProtocolMapViewModel> {
    /**
     * The cast throws ClassCastException for any activity that is not a FragmentActivity. Each
     * untyped instance() takes its type from the create parameter at the same position, so the
     * argument order must follow that signature.
     */
    override fun invoke(kodein: Kodein, activity: Activity): ProtocolMapViewModel {
        return ProtocolMapViewModel.create(
            activity as FragmentActivity,
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            // the context parameter is filled from the Application binding
            kodein.instance<Application>(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance()
        )
    }
}
