/*
 * Closes a protocol collection after the buffered positions have been uploaded or have failed to
 * upload, then shuts down live tracking. On either outcome it passes the text field's current
 * contents and the view model's current collection to finishProtocolCollection. It then removes
 * the location listener, unbinds the service and clears the live position and collection line from
 * the map.
 */
package at.torvaria.infra.viewcontroller.map

import android.widget.EditText

import at.torvaria.infra.dao.model.protocol.TrackCash
import at.torvaria.infra.service.location.BackgroundLocationService
import at.torvaria.infra.service.location.BackgroundLocationServiceConnector

class ProtocolCollectionUploadCallback(private val fragment: MapFragment,
                                       private val input: EditText,
                                       private val service: BackgroundLocationServiceConnector.ServiceAdapter) :
        BackgroundLocationService.UploadLivePointCallback {

    override fun onComplete() {
        fragment.viewModel.finishProtocolCollection(input.text.toString(),
                fragment.viewModel.currentProtocolCollection.value)
        service.removeNewLocationListener()
        fragment.serviceConnector.unbindService()
        fragment.binding.mapView.deleteLivePosition()
        fragment.binding.mapView.removeProtocolCollectionLine()
    }

    override fun onFailure(trackCash: TrackCash) {
        if (trackCash != null) {
            // We finish the ProtocolCollection anyway
            fragment.viewModel.finishProtocolCollection(input.text.toString(),
                    fragment.viewModel.currentProtocolCollection.value)
        }
        else {
            fragment.viewModel.finishProtocolCollection(input.text.toString(),
                    fragment.viewModel.currentProtocolCollection.value)
        }
        // Teardown follows the same order as in onComplete: the listener is removed through the
        // service adapter before the fragment unbinds the service.
        service.removeNewLocationListener()
        fragment.serviceConnector.unbindService()
        fragment.binding.mapView.deleteLivePosition()
        fragment.binding.mapView.removeProtocolCollectionLine()
    }

}
