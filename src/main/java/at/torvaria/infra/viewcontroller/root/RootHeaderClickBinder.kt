package at.torvaria.infra.viewcontroller.root

import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.databinding.ActivityRootBinding
import at.torvaria.infra.repository.UserRepository

/**
 * Refreshes the dashboard tiles and the navigation menu for the given user and
 * lets repeated clicks on the navigation header activate the developer mode.
 */
internal class RootHeaderClickBinder(private val activity: RootActivity, private val user: InfraUser?) :
    (ActivityRootBinding) -> Unit {
    /**
     * Uses the user captured at construction, not the activity's current user.
     */
    override fun invoke(binding: ActivityRootBinding) {
        activity.dashboardHomeFragment.updateTileLoginProfile(user)
        activity.dashboardHomeFragment.updateTilePartnercompany(user)
        activity.updateNavMenu()

        // Stays silent when header 0 is not a ConstraintLayout or has no child at index 1; no
        // listener is set then.
        var layout = activity.binding.navView.getHeaderView(0) as? ConstraintLayout
        layout?.getChildAt(1)?.setOnClickListener {

            // let´s go into dev-mode
            if (activity.howManyTimesClickedForDeveloperMode == 10F) {
                // Once developer mode is stored as active, further clicks at the count of 10
                // change nothing.
                if (activity.pref.getBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false))
                    return@setOnClickListener
                else {
                    Toast.makeText(activity, R.string.activatedTestModus, Toast.LENGTH_LONG).show()

                    // set flag to true
                    activity.pref.edit().putBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, true).apply()
                    // Resets the count so another 10 clicks would be needed after the flag is set.
                    activity.howManyTimesClickedForDeveloperMode = 0F
                    activity.isVisibleByMenId(R.id.group_developer, true)

                    return@setOnClickListener
                }
            }

            // count clicks towards dev-mode
            if (activity.howManyTimesClickedForDeveloperMode < 10F)
                // The count stops at 10, so the activation branch above is reached on the click
                // after the tenth.
                activity.howManyTimesClickedForDeveloperMode++
        }
    }
}
