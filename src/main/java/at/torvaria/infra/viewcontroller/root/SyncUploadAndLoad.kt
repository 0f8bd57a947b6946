/*
 * Uploads pending protocol collections, protocols and roadblocks, in that order, then reloads
 * service objects and tasks from the network, all behind one progress dialog that cannot be
 * cancelled. Each upload is awaited in turn, and its result text is added to a shared message
 * buffer. The buffer goes to the result handler of the final load. The protocol list is held in a
 * mutable reference, so the caller also sees the list this function fetches again.
 */
package at.torvaria.infra.viewcontroller.root

import android.preference.PreferenceManager
import android.view.WindowManager
import at.torvaria.baselibrary.anko.indeterminateProgressDialog
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.repository.ProtocolCollectionUploadResult
import at.torvaria.infra.repository.ProtocolUploadResult
import at.torvaria.infra.repository.RoadblockUploadResult
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.map.CustomSyncDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

internal suspend fun CoroutineScope.syncUploadAndLoad(
        activity: RootActivity,
        newProtocols: Ref.ObjectRef<List<Protocol>>,
        newProtocolCollections: List<ProtocolCollection>,
        newRoadblocks: List<Roadblock>,
        alert: CustomSyncDialog
) {
    // Starts empty. Each upload adds its message and a blank line, so two uploads with messages A
    // and B give "A\n\nB\n\n".
    val errorMsg = Ref.ObjectRef<String>().apply { element = "" }
    val progressDialog = activity.indeterminateProgressDialog(R.string.loginDataIsBeingChecked)
    progressDialog.setCancelable(false)
    progressDialog.show()
    // With nothing pending, all uploads are skipped and only the network load below runs.
    if (newProtocols.element.isNotEmpty() || newProtocolCollections.isNotEmpty() || newRoadblocks.isNotEmpty()) {
        // The screen stays on while uploads run. This function does not clear the flag.
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        /* Neue RequestBundleId für diesen Upload setzen */
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putString(UserRepository.PREF_REQUEST_BUNDLE_ID, UUID.randomUUID().toString())
                .apply()
        if (newProtocolCollections.isNotEmpty()) {
            val ids = newProtocolCollections.map { it.id }.toMutableList()
            val result = activity.viewModel.uploadProtocolCollections(
                    ids,
                    ProtocolCollectionUploadListener(activity, progressDialog)).async(this).await()
            // The message comes from the first available source: the result's own message, then
            // the error string, then the error resource, then the generic upload error text.
            val message = (result.data as ProtocolCollectionUploadResult?)?.message
                    ?: result.errorMessageString ?: activity.getString(result.errorMessage
                    ?: R.string.generalUploadError)
            errorMsg.element += "$message\n\n"
        }
        // The pending protocols are read again after the collection upload. The protocol upload
        // then works on the current list, and the caller's reference holds that same list.
        newProtocols.element = activity.viewModel.getNewProtocols()
        if (newProtocols.element.isNotEmpty()) {
            // This list is handed to the protocol listener. This function does not read it
            // afterwards.
            val messages = ArrayList<Protocol>()
            val ids = newProtocols.element.map { it.id }.toMutableList()
            val result = activity.viewModel.uploadProtocols(
                    ids,
                    ProtocolResultUploadListener(activity, progressDialog, messages)).async(this).await()
            val message = (result.data as ProtocolUploadResult?)?.message
                    ?: result.errorMessageString ?: activity.getString(result.errorMessage
                    ?: R.string.generalUploadError)
            errorMsg.element += "$message\n\n"
        }
        if (newRoadblocks.isNotEmpty()) {
            val ids = newRoadblocks.map { it.id }.toMutableList()
            val result = activity.viewModel.uploadRoadblocks(
                    ids,
                    RoadblockProgressListener(activity, progressDialog)).async(this).await()
            val message = (result.data as RoadblockUploadResult?)?.message
                    ?: result.errorMessageString ?: activity.getString(result.errorMessage
                    ?: R.string.generalUploadError)
            errorMsg.element += "$message\n\n"
        }
    }
    progressDialog.setMessage(activity.getString(R.string.loadingData))
    // The load runs whether or not the uploads failed. The collected messages reach it through the
    // result handler.
    activity.viewModel.loadServiceObjectsAndTaskFromNetwork(activity.getString(R.string.appConfigApiKey),
            activity.resources.getInteger(R.integer.appConfigMasterResourceId),
            SynchronizeResultHandler(activity, errorMsg, progressDialog))
    // The sync dialog is closed once the load call has returned.
    alert.dismiss()
}
