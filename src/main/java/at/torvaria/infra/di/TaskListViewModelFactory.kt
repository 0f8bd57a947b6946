/*
 * Creates a TaskListViewModel for an activity, with four dependencies looked up from Kodein each
 * time it is invoked.
 */
package at.torvaria.infra.di

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import at.torvaria.infra.viewcontroller.task.TaskListViewModel

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

internal object TaskListViewModelFactory : Function2<Kodein, Activity, TaskListViewModel> {
    /**
     * The cast fails unless the activity is a FragmentActivity. Each instance() gets its type from
     * the create parameter in the same position.
     */
    override fun invoke(kodein: Kodein, activity: Activity): TaskListViewModel {
        return TaskListViewModel.create(
            activity as FragmentActivity,
            kodein.instance(),
            kodein.instance(),
            kodein.instance(),
            kodein.instance()
        )
    }
}
