/*
 * Filter dialog with a single "my task" checkbox: the constructor inflates and installs the
 * layout, then forwards every change of the box to the listener set through setOnEventListener.
 * Callers set and read the box with setMyTaskChecked and isMyTaskChecked, and the dialog closes
 * only through its close button.
 */
package at.torvaria.infra.view.task

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.CompoundButton
import at.torvaria.infra.databinding.DialogSearchfilterAlert2Binding

class TaskFilterAlertDialog(context: Context) : Dialog(context) {

    fun interface OnEventListener {
        fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean)
    }

    private var eventListener: OnEventListener? = null
    private lateinit var binding: DialogSearchfilterAlert2Binding

    init {
        binding = DialogSearchfilterAlert2Binding.inflate(LayoutInflater.from(context))
        // A transparent window background lets the layout's own shape show.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(binding.root)

        binding.buttonClose.setOnClickListener { dismiss() }
        // Back press and outside touches cannot dismiss it, so buttonClose is the only way out.
        setCancelable(false)

        // The listener is looked up on every change, so one set later still receives events.
        // setMyTaskChecked also fires it when the value actually changes, because CompoundButton
        // notifies on programmatic changes too.
        binding.checkboxMyTask.setOnCheckedChangeListener { compoundButton, isChecked ->
            eventListener?.onCheckedChanged(compoundButton, isChecked)
        }
    }

    /**
     * Setting the value the box already has changes nothing, so no listener call follows.
     */
    fun setMyTaskChecked(newValue: Boolean) {
        binding.checkboxMyTask.isChecked = newValue
    }

    fun isMyTaskChecked(): Boolean = binding.checkboxMyTask.isChecked

    /**
     * Only one listener is held; a new one replaces the old, and null stops the forwarding.
     */
    fun setOnEventListener(l: OnEventListener?) {
        eventListener = l
    }
}
