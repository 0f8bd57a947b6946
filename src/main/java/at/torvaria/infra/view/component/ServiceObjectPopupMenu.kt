/*
 * Builds an anchored popup menu for a service object from popup_context_serviceobject, with item
 * icons forced visible both by reflection and by setForceShowIcon. A PreConfig stored through
 * setPreConfig is applied only when updateConfig runs. Its single flag decides whether the
 * create-task item is shown.
 */
package at.torvaria.infra.view.component

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu
import at.torvaria.infra.R

class ServiceObjectPopupMenu : PopupMenu {

    private var config: PreConfig? = null

    /**
     * Reflection failures are printed and swallowed, so construction still goes on to inflate the
     * menu.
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

        menuInflater.inflate(R.menu.popup_context_serviceobject, menu)
        setForceShowIcon(true)
    }

    var context: Context

    fun setPreConfig(config: PreConfig) {
        this.config = config
    }

    fun updateConfig() {
        this.config?.let {
            this.isCreateTaskItemVisible = it.isCreateTaskItemVisible
        }
    }

    var isCreateTaskItemVisible: Boolean
        get() = menu.findItem(R.id.menu_create_task).isVisible
        set(newValue) {
            menu.findItem(R.id.menu_create_task).isVisible = newValue
        }

    /**
     * The flag defaults to false, so applying a default PreConfig hides the create-task item.
     */
    data class PreConfig(
        var isCreateTaskItemVisible: Boolean = false
    )

}
