/*
 * Dialog click handler with an empty body, for buttons that need no action.
 */
package at.torvaria.infra.viewcontroller.map

import android.content.DialogInterface

class NoOpDialogClickListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {

    }
}
