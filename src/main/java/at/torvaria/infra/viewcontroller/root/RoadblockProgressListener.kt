/*
 * Shows roadblock upload progress in the given progress dialog, as a localized message built from
 * the current item and the total item count.
 */
package at.torvaria.infra.viewcontroller.root

import android.app.ProgressDialog

import at.torvaria.infra.R
import at.torvaria.infra.repository.RoadblockUploadListener

/**
 * Upload listener for roadblock upload.
 *
 * Sets progress in progressDialog.
 */
internal class RoadblockProgressListener(private val activity: RootActivity,
                                        private val progressDialog: ProgressDialog) :
    RoadblockUploadListener {

    override fun progress(totalItems: Int, currentItem: Int) {
        // The message is posted to the UI thread, with currentItem passed before totalItems to the
        // format string.
        activity.runOnUiThread {
            progressDialog.setMessage(
                activity.getString(
                    R.string.roadblockUploadProgressMessage,
                    currentItem, totalItems
                )
            )
        }
    }
}
