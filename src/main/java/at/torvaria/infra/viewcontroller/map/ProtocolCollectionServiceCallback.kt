/*
 * When the location service connects, stops position buffering and passes a
 * ProtocolCollectionUploadCallback built from the same fragment, text field and service to handle
 * the upload result.
 */
package at.torvaria.infra.viewcontroller.map

import android.widget.EditText

import at.torvaria.infra.service.location.BackgroundLocationServiceConnector

class ProtocolCollectionServiceCallback(
    private val fragment: MapFragment,
    private val input: EditText
) : BackgroundLocationServiceConnector.OnServiceReadyCallback {

    override fun onServiceReady(service: BackgroundLocationServiceConnector.ServiceAdapter) {
        service.stopBufferingPositions(ProtocolCollectionUploadCallback(fragment, input, service))
    }

}
