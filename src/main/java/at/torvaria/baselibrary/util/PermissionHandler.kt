/*
 * Sorts the state of one runtime permission into granted, ask, previously denied or disabled, and
 * hands the result to a callback. Whether a permission was asked before is kept as a Boolean in a
 * private preferences file, keyed by the permission string. It is set to false the first time the
 * ask result is given.
 */
package at.torvaria.baselibrary.util

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object PermissionHandler {
    private const val PREFS_FILE_NAME = "preference"

    private fun firstTimeAskingPermission(context: Context, permission: String, isFirstTime: Boolean) {
        context.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE).edit()
            .putBoolean(permission, isFirstTime).apply()
    }

    /**
     * Defaults to true, so a permission that has never been stored counts as first-time.
     */
    private fun isFirstTimeAskingPermission(context: Context, permission: String): Boolean {
        return context.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE)
            .getBoolean(permission, true)
    }

    private fun shouldAskPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) != PackageManager.PERMISSION_GRANTED
    }

    fun checkPermission(
        activity: FragmentActivity,
        permission: String,
        completion: (CheckPermissionResult) -> Unit
    ) {
        if (shouldAskPermission(activity, permission)) {
            when {
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permission
                ) -> {
                    completion(CheckPermissionResult.PermissionPreviouslyDenied)
                }
                // Reached only when the permission is not granted and no rationale is due. The
                // flag is cleared before the callback, so a later call in the same state falls
                // through to PermissionDisabled.
                isFirstTimeAskingPermission(activity, permission) -> {
                    firstTimeAskingPermission(activity, permission, false)
                    completion(CheckPermissionResult.PermissionAsk)
                }
                else -> completion(CheckPermissionResult.PermissionDisabled)
            }
        } else completion(CheckPermissionResult.PermissionGranted)
    }
}
