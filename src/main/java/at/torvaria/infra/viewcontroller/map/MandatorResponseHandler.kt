/*
 * Applies a mandator load result to the map fragment. On success it stores the mandator and, when
 * present, sets which entries the map and object popup menus show. It then pushes those
 * pre-configs into any existing menus and refreshes them. Loading, error and other states are
 * ignored.
 */
package at.torvaria.infra.viewcontroller.map

import android.view.View
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.library.storehouse.ResponseListener

internal class MandatorResponseHandler(
    val listener: ResponseListener<Mandator>,
    val mapFragment: MapFragment
) :
    (View) -> Unit {
    override fun invoke(p1: View) {
        when (listener) {
            is ResponseListener.Loading -> {
                //NOOP
            }
            is ResponseListener.Success -> {
                val data = listener.response.data
                // Assigned even when null, so a success without data clears the fragment's
                // mandator but leaves the menu flags as they were.
                mapFragment.mandator = data
                if (data != null) {
                    mapFragment.popupMenuPreConfig.isStartTrackingItemVisible =
                        data.protocolCollectionEnabled
                    mapFragment.popupMenuPreConfig.isCreateRoadblockItemVisible =
                        data.trackmanagementClosure
                    // Task creation is switched in both menus together, while the tracking and
                    // roadblock flags only affect the map popup menu.
                    if (data.taskManagementEnabled) {
                        mapFragment.popupMenuPreConfig.isCreateTaskItemVisible = true
                        mapFragment.objectPopupMenuPreConfig.isCreateTaskItemVisible = true
                    } else {
                        mapFragment.popupMenuPreConfig.isCreateTaskItemVisible = false
                        mapFragment.objectPopupMenuPreConfig.isCreateTaskItemVisible = false
                    }
                    // Either menu may still be null; then only the pre-config fields on the
                    // fragment change.
                    mapFragment.popupMenu?.setPreConfig(mapFragment.popupMenuPreConfig)
                    mapFragment.objectPopupMenu?.setPreConfig(mapFragment.objectPopupMenuPreConfig)
                    mapFragment.popupMenu?.updateConfig()
                    mapFragment.objectPopupMenu?.updateConfig()
                }
            }
            is ResponseListener.Error -> {
                //NOOP
            }
            else -> {
                //NOOP
            }
        }
    }

}
