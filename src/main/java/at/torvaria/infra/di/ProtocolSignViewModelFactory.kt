/*
 * Creates a ProtocolSignViewModel from an activity and one dependency resolved from Kodein.
 */
package at.torvaria.infra.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.viewcontroller.protocol.ProtocolSignViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object ProtocolSignViewModelFactory : Function2<Kodein, Activity, ProtocolSignViewModel> {
    /**
     * The cast fails for activities that are not a FragmentActivity. The single instance() infers
     * its type from create's second parameter.
     */
    override fun invoke(kodein: Kodein, activity: Activity): ProtocolSignViewModel {
        return ProtocolSignViewModel.create(
            activity as FragmentActivity,
            kodein.instance()
        )
    }
}
