/*
 * Acts as the dialog's confirm callback in the form of a function object. On invoke it hides the
 * map fragment's stop button, then hands a ProtocolCollectionServiceCallback holding the fragment
 * and the input field itself, not its text, to the asynchronous service lookup.
 */
package at.torvaria.infra.viewcontroller.map

import android.content.DialogInterface
import android.view.View
import android.widget.EditText

/**
 * Dialog action that confirms ending a protocol collection, with the name taken from the dialog's
 * input field.
 */
class ProtocolCollectionFinishAction(private val fragment: MapFragment, private val input: EditText) :
    (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        // The stop button is hidden first, so the stop cannot be triggered again while the async
        // service lookup runs.
        fragment.binding.stopProtocolCollectionButton.visibility = View.GONE
        fragment.serviceConnector.getServiceAsync(ProtocolCollectionServiceCallback(fragment, input))
    }

}
