package at.torvaria.infra.viewcontroller.root

import android.app.ProgressDialog
import android.preference.PreferenceManager
import android.view.WindowManager
import at.torvaria.infra.R
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.protocol.showAlert
import kotlin.jvm.internal.Ref

/**
 * Handles the end of a synchronization.
 *
 * @param activity - main activity
 * @param resultMessage - result message, will be displayed in an alert
 * @param progressDialog - progress dialog, will be closed
 */
internal class SynchronizeResultHandler(
    private val activity: RootActivity,
    private val resultMessage: Ref.ObjectRef<String>, private val progressDialog: ProgressDialog
) : (String) -> Unit {

    /**
     * The alert shows the accumulated text, so earlier parts of resultMessage are kept and this
     * message is appended.
     */
    override fun invoke(message: String) {
        activity.runOnUiThread {
            // refresh map points
            activity.mapFragment.loadServiceObjectsAndTasksFromRoot()
            // Appended on the UI thread just before the alert reads it, so the alert always
            // includes this message.
            resultMessage.element += message

            // Allow the screen to dim.
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // hide busy indicator dialog
            progressDialog.dismiss()
            // show result message
            showAlert(
                activity.getString(R.string.info), resultMessage.element,
                activity
            )
        }
        // forget last requestBundleId
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .remove(UserRepository.PREF_REQUEST_BUNDLE_ID).apply()

        // Runs on the calling thread right after the UI work is posted, so it may run before the
        // alert appears.
        activity.showSynchronizeBadge()
    }
}
