/*
 * Creates a TaskViewModel from an activity and two dependencies resolved from Kodein.
 */
package at.torvaria.infra.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.viewcontroller.task.TaskViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object TaskViewModelFactory : Function2<Kodein, Activity, TaskViewModel> {
    /**
     * A non-FragmentActivity makes the cast throw. Both instance() calls infer their types from
     * create's positional parameters.
     */
    override fun invoke(kodein: Kodein, activity: Activity): TaskViewModel {
        return TaskViewModel.create(
            activity as FragmentActivity,
            kodein.instance(),
            kodein.instance()
        )
    }
}
