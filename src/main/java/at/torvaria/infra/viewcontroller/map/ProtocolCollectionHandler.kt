/*
 * Shows or hides the protocol collection state on the map. A non-null collection sets the popup
 * menu's start-tracking flag and shows the info panel and top padding. A null collection clears
 * the flag and hides both. The pre-config is pushed into the popup menu only if that menu exists.
 */
package at.torvaria.infra.viewcontroller.map

import android.view.View
import at.torvaria.infra.dao.model.protocol.ProtocolCollection

internal class ProtocolCollectionHandler(
    val protocolCollection: ProtocolCollection?,
    val mapFragment: MapFragment
) : (View) -> Unit {
    override fun invoke(p1: View) {
        if (protocolCollection != null) {
            mapFragment.popupMenuPreConfig.isStartTracking = true
            mapFragment.popupMenu?.setPreConfig(mapFragment.popupMenuPreConfig)
            mapFragment.popupMenu?.updateConfig()
            mapFragment.binding.protocolCollectionInfo.visibility = View.VISIBLE
            mapFragment.binding.paddingTopPan.visibility = View.VISIBLE
        } else {
            mapFragment.popupMenuPreConfig.isStartTracking = false
            mapFragment.popupMenu?.setPreConfig(mapFragment.popupMenuPreConfig)
            mapFragment.popupMenu?.updateConfig()
            // GONE rather than INVISIBLE, so the hidden views take no layout space.
            mapFragment.binding.protocolCollectionInfo.visibility = View.GONE
            mapFragment.binding.paddingTopPan.visibility = View.GONE
        }
    }
}
