/*
 * Runs when the background location service reports ready. It starts buffering positions, then
 * resumes the given protocol collection or starts a new one when none is passed. Finally it
 * registers the map fragment as the listener for new locations.
 */
package at.torvaria.infra.viewcontroller.map

import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.service.location.BackgroundLocationServiceConnector

class ServiceReadyCallback(
    private val protocolCollection: ProtocolCollection?,
    private val mapFragment: MapFragment
) :
    BackgroundLocationServiceConnector.OnServiceReadyCallback {
    override fun onServiceReady(service: BackgroundLocationServiceConnector.ServiceAdapter) {
        service.startBufferingPositions()
        if (protocolCollection != null) {
            mapFragment.viewModel.resumeProtocolCollection(protocolCollection)
        } else {
            mapFragment.viewModel.startProtocollCollection()
        }
        service.setOnNewLocationListener(mapFragment)
    }
}
