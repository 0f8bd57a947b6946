/*
 * Fills an alert builder with a single-line text field for a protocol collection comment. A yes
 * button finishes the given open collection with that comment, and a no button does nothing.
 */
package at.torvaria.infra.viewcontroller.map

import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import at.torvaria.baselibrary.anko.AlertBuilder
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.ProtocolCollection

internal class ProtocolCommentDialog(
    val mapFragment: MapFragment, val latestOpenProtocolCollection: ProtocolCollection
) :
    (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        val input = EditText(mapFragment.requireContext())
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.hint = mapFragment.getString(R.string.protocolCollectionComment)
        // This same EditText instance goes to the yes handler, which reads its text only when
        // clicked.
        alert.customView = input
        alert.positiveButton(
            android.R.string.yes,
            FinishProtocolCollectionClick(mapFragment, input, latestOpenProtocolCollection)
        )
        alert.negativeButton(android.R.string.no, NoOpDialogClickListener())
    }
}
