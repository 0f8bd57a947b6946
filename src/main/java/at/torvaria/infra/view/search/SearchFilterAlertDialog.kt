/*
 * A dialog that holds a single "near" checkbox and a close button, with a transparent window
 * background. Every change of the checkbox, whether tapped or set through setNearChecked, goes to
 * the one registered listener. The dialog cannot be cancelled, so the close button is the way out.
 */
package at.torvaria.infra.view.search

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.CompoundButton

import at.torvaria.infra.databinding.DialogSearchfilterAlertBinding

class  SearchFilterAlertDialog(context: Context) : Dialog(context) {
    private val binding: DialogSearchfilterAlertBinding = DialogSearchfilterAlertBinding.inflate(LayoutInflater.from(context))

    private var eventListener: OnEventListener? = null

    interface OnEventListener {
        fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean)
    }

    init {
        // The window's own background is cleared so that only the inflated layout's drawing shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        setContentView(binding.root)
        binding.buttonClose.setOnClickListener {    // Closing alert popup
            dismiss()
        }
        // Back presses and touches outside the dialog no longer close it.
        this.setCancelable(false);

        binding.nearCheckbox.setOnCheckedChangeListener { compoundButton, b ->
            eventListener?.onCheckedChanged(compoundButton, b)
        }

    }

    fun setNearChecked(newValue: Boolean) {
        // The change listener also fires here when the value actually changes.
        binding.nearCheckbox.isChecked = newValue
    }
    fun isNearChecked(): Boolean {
        return binding.nearCheckbox.isChecked
    }

    fun setOnEventListener(l: OnEventListener) {
        eventListener = l
    }

}
