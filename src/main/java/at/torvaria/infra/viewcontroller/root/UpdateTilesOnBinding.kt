package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.databinding.ActivityRootBinding

/**
 * Refreshes the dashboard tiles and the navigation menu for the activity's current user.
 */
internal class UpdateTilesOnBinding(private val activity: RootActivity) :
    (ActivityRootBinding) -> Unit {
    /**
     * Uses the activity's user at invocation time, so tiles reflect whichever user the activity
     * currently holds.
     */
    override fun invoke(binding: ActivityRootBinding) {
        activity.dashboardHomeFragment.updateTileLoginProfile(activity.user)
        activity.dashboardHomeFragment.updateTilePartnercompany(activity.user)
        // Runs after both tile updates, so the menu is refreshed last.
        activity.updateNavMenu()
    }
}
