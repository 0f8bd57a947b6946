/*
 * Refreshes what the map shows for one protocol collection when invoked with a map and style. It
 * passes the collection's path to the view, then replaces the view's previous protocol markers
 * with fresh ones. It also keeps the view's marker-to-protocol-id map matching the markers now on
 * the map.
 */
package at.torvaria.infra.view.map

import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection

import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

class ProtocolCollectionMarkersUpdate(
    private val protocolCollection: ProtocolCollection,
    private val view: ServiceObjectMapView,
    private val protocols: List<Protocol>
) : ((MapboxMap, Style) -> Unit) {
    override operator fun invoke(map: MapboxMap, style: Style) {
        // If positions is null, no line call is made.
        protocolCollection.positions?.also {
            view.showProtocolCollectionLine(it)
        }

        // Markers are removed from the map before the tracking map is cleared; clearing first
        // would lose the handles and leave the old markers on screen.
        for (pos in view.protocolCollectionProtocolMarkers.entries) {
            map.removeMarker(pos.key)
        }

        view.protocolCollectionProtocolMarkers.clear()

        for (protocol in protocols) {
            // A protocol without a position gets no marker and no entry in the tracking map.
            protocol.position?.also { pos ->
                map.addMarker(
                    MarkerOptions()
                        .position(LatLng(pos.lat, pos.lng))
                        .title(protocol.title)
                        .snippet(protocol.comment)
                        .icon(view.iconManager.getIcon(Protocol.PROTOCOL_MAP_ICON, 96, 96))
                ).apply {
                    // Each added Marker becomes the key for its protocol id.
                    view.protocolCollectionProtocolMarkers[this] = protocol.id
                }
            }
        }
    }
}
