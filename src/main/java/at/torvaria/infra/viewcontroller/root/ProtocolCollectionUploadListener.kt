/*
 * Shows protocol collection upload progress as a localized message in the given progress dialog.
 * The upload code calls progress with protocol and medium counters, and each call posts a new
 * dialog message through the activity. Failed medium uploads reach mediumUploadError but leave no
 * trace here.
 */
package at.torvaria.infra.viewcontroller.root

import android.app.ProgressDialog
import android.net.Uri

import at.torvaria.baselibrary.oldcacheabletool.NetworkBoundData
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.repository.ProtocolUploadListener

/**
 * Upload listener for protocol collections.
 *
 * Sets progress in progressDialog.
 */
internal class ProtocolCollectionUploadListener(private val activity: RootActivity,
                                               private val progressDialog: ProgressDialog) :
    ProtocolUploadListener {

    override fun progress(
        totalProtocols: Int, currentProtocol: Int,
        totalMediums: Int, currentMedium: Int,
        currentProtocolMediumProgress: Int
    ) {
        // The dialog is changed only on the UI thread, whichever thread reports progress.
        activity.runOnUiThread {
            // The format arguments put each current index before its total, unlike the parameter
            // order; for example, protocol 2 of 5 is passed as 2, 5.
            progressDialog.setMessage(
                activity.getString(
                    R.string.protocolCollectionUploadProgressMessage,
                    currentProtocol, totalProtocols,
                    currentMedium, totalMediums,
                    currentProtocolMediumProgress
                )
            )
        }
    }

    override fun mediumUploadError(
        protocol: Protocol,
        protocolIndex: Int,
        uri: Uri,
        mediumIndex: Int,
        uploadResult: NetworkBoundData<Medium>
    ) {
        // medium upload errors are ignored here
    }
}
