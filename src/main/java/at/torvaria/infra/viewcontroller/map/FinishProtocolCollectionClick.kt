/*
 * Dialog button handler that finishes the given protocol collection in the map view model, passing
 * the comment typed into the EditText.
 */
package at.torvaria.infra.viewcontroller.map

import android.content.DialogInterface
import android.widget.EditText
import at.torvaria.infra.dao.model.protocol.ProtocolCollection

class FinishProtocolCollectionClick(
    val mapFragment: MapFragment, val input: EditText,
    val latestOpenProtocolCollection: ProtocolCollection
) :
    (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // The field is read only when the button is clicked, so it gets whatever the user has
        // typed by then.
        mapFragment.viewModel.finishProtocolCollection(
            input.text.toString(),
            latestOpenProtocolCollection
        )
    }

}
