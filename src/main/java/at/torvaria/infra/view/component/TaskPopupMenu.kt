/*
 * Builds a popup menu anchored to a view, fills it from the popup_context_task menu resource and
 * tries to make its items show icons. Any exception from the reflective attempt is only printed,
 * so construction always goes on to inflate the menu and call the public setForceShowIcon(true).
 */
package at.torvaria.infra.view.component

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu
import at.torvaria.infra.R

class TaskPopupMenu(context: Context, anchor: View): PopupMenu(context, anchor) {
    @SuppressLint("RestrictedApi")
    var context: Context

    init {
        this.context = context

        try {
            val fields = javaClass.declaredFields
            for (field in fields) {
                if ("mPopup" == field.name) {
                    field.isAccessible = true
                    val menuPopupHelper = field[this]
                    // getMethod finds only public methods, inherited ones included; a missing
                    // method throws and lands in the catch below.
                    val classPopupHelper = Class.forName(menuPopupHelper!!.javaClass.name)

                    val setForceIcons = classPopupHelper.getMethod(
                        "setForceShowIcon",
                        Boolean::class.javaPrimitiveType
                    )

                    setForceIcons.invoke(menuPopupHelper, true)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        menuInflater.inflate(R.menu.popup_context_task, menu)

        super.setForceShowIcon(true)
    }
}
