/*
 * A dialog callback that does nothing with the dialog it receives.
 */
package at.torvaria.infra.viewcontroller.map

import android.content.DialogInterface

internal object NoOpDialogAction : (DialogInterface) -> Unit {

    override fun invoke(d: DialogInterface) {
    }

}
