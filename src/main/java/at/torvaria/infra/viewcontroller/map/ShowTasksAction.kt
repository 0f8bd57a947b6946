/*
 * Shows the filtered tasks on the map with a zoom action that acts only if the new-login
 * preference was set. It then clears that preference and hides the progress bar.
 */
package at.torvaria.infra.viewcontroller.map

import android.view.View
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.repository.UserRepository

internal class ShowTasksAction(
    val mapFragment: MapFragment,
    val filteredTasks: List<ContwiseTask>
) : () -> Unit {
    override fun invoke() {
        val newLogin = mapFragment.prefs.getBoolean(UserRepository.PREF_NEW_LOGIN, false)
        mapFragment.binding.mapView.showTasks(
            filteredTasks, mapFragment.showTasks, ZoomOnNewLoginAction(newLogin, mapFragment)
        )
        // Cleared after being read, so later task reloads get newLogin false and do not zoom.
        mapFragment.prefs.edit().putBoolean(UserRepository.PREF_NEW_LOGIN, false).apply()
        mapFragment.binding.progressBar.setVisibility(View.GONE)
    }

}
