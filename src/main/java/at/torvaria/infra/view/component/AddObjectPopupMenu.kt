/*
 * Builds an anchored popup menu for adding objects, inflated from popup_context_addobject, with
 * item icons forced visible. A PreConfig stored through setPreConfig has no effect until
 * updateConfig runs. updateConfig pushes its four flags into the tracking toggle and into whether
 * the tracking, roadblock and task items are shown. The tracking item swaps its title and icon
 * between start and finish states each time isStartTracking is set.
 */
package at.torvaria.infra.view.component

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import at.torvaria.infra.R

class AddObjectPopupMenu : PopupMenu {

    private var config: PreConfig? = null

    /**
     * Scans the runtime class's declared fields for one named mPopup and, if found, calls
     * setForceShowIcon(true) on its value by reflection. Any exception is printed and ignored, and
     * the public setForceShowIcon call below runs either way.
     */
    constructor(context: Context, anchor: View): super(context, anchor) {
        this.context = context
        try {
            javaClass.declaredFields.forEach {
                if ("mPopup" == it.name) {
                    it.isAccessible = true
                    val menuPopupHelper = it.get(this)
                    Class.forName(menuPopupHelper.javaClass.name).getMethod("setForceShowIcon", Boolean::class.java).invoke(menuPopupHelper, true)
                    return@forEach
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setForceShowIcon(true)

        // Inflation must happen before any property setter runs, because each setter looks its
        // item up in menu by id.
        menuInflater.inflate(R.menu.popup_context_addobject, menu)
    }

    var context: Context

    fun setPreConfig(config: PreConfig) {
        this.config = config
    }

    /**
     * Does nothing until setPreConfig has been called. After that it copies each flag through the
     * property setters, so the tracking item's title and icon are refreshed as well.
     */
    fun updateConfig() {
        this.config?.let {
            this.isStartTracking = it.isStartTracking
            this.isStartTrackingItemVisible = it.isStartTrackingItemVisible
            this.isCreateRoadblockItemVisible = it.isCreateRoadblockItemVisible
            this.isCreateTaskItemVisible = it.isCreateTaskItemVisible
        }
    }

    /**
     * The backing field keeps the last value. Setting true shows the finish label with the stop
     * icon, and false shows the start label with the start icon. Setting the same value again
     * still rewrites both.
     */
    var isStartTracking : Boolean = false
        set(newValue) {
            field = newValue
            if (newValue) {
                menu.findItem(R.id.menu_start_tracking).also {
                    it.title = context.getString(R.string.finishProtocolCollection)
                    it.icon = ContextCompat.getDrawable(context, R.drawable.ic_new_stop_blue_16x16)
                }
            } else {
                menu.findItem(R.id.menu_start_tracking).also {
                    it.title = context.getString(R.string.startProtocolCollection)
                    it.icon = ContextCompat.getDrawable(context, R.drawable.ic_new_start_bluetext_16x16)
                }
            }
        }

    /**
     * The visibility properties hold no state of their own and read and write the menu item
     * directly.
     */
    var isStartTrackingItemVisible: Boolean
        get() = menu.findItem(R.id.menu_start_tracking).isVisible
        set(newValue) {
            menu.findItem(R.id.menu_start_tracking).isVisible = newValue
        }

    var isCreateRoadblockItemVisible: Boolean
        get() = menu.findItem(R.id.menu_create_roadblock).isVisible
        set(newValue) {
            menu.findItem(R.id.menu_create_roadblock).isVisible = newValue
        }

    var isCreateTaskItemVisible: Boolean
        get() = menu.findItem(R.id.menu_create_task).isVisible
        set(newValue) {
            menu.findItem(R.id.menu_create_task).isVisible = newValue
        }

    /**
     * All four flags default to false, so applying a default PreConfig hides all three items and
     * shows the start state.
     */
    data class PreConfig(
        var isStartTracking: Boolean = false,
        var isStartTrackingItemVisible: Boolean = false,
        var isCreateRoadblockItemVisible: Boolean = false,
        var isCreateTaskItemVisible: Boolean = false
    )

}
