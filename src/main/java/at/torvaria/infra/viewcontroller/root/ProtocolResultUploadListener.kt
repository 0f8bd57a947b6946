/*
 * Shows protocol upload progress in the given progress dialog and records protocols whose media
 * failed to upload. Progress calls post a formatted message to the UI thread. Error calls append
 * to incompleteProtocols, a list the caller passes in and can read once the upload ends.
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
 * Upload listener for protocols.
 *
 * Sets progress in progressDialog and collects protocols whose medium upload failed.
 */
internal class ProtocolResultUploadListener(
    private val activity: RootActivity,
    private val progressDialog: ProgressDialog,
    val incompleteProtocols: MutableList<Protocol>
) : ProtocolUploadListener {

    override fun progress(
        totalProtocols: Int, currentProtocol: Int,
        totalMediums: Int, currentMedium: Int,
        currentProtocolMediumProgress: Int
    ) {
        // Posting to the UI thread keeps dialog changes there, whichever thread reports progress.
        activity.runOnUiThread {
            progressDialog.setMessage(
                activity.getString(
                    R.string.protocolUploadProgressMessage,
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
        // The protocol is added once per failed medium, so a protocol with two failed media
        // appears twice in the list.
        incompleteProtocols.add(protocol)
    }
}
