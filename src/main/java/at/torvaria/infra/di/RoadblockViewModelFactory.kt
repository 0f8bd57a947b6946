/*
 * Creates a RoadblockViewModel from an activity plus two dependencies resolved from Kodein.
 */
package at.torvaria.infra.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.viewcontroller.roadblock.RoadblockViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object RoadblockViewModelFactory : Function2<Kodein, Activity, RoadblockViewModel> {
    /**
     * The activity must be a FragmentActivity or the cast throws. Each instance() resolves the
     * type of the create parameter at its position.
     */
    override fun invoke(kodein: Kodein, activity: Activity): RoadblockViewModel {
        return RoadblockViewModel.create(
            activity as FragmentActivity,
            kodein.instance(),
            kodein.instance()
        )
    }
}
