/*
 * Dropdown field with a label above it, set up from the TextFieldForm styleable by index and given
 * its choices through setAdapter. Text, listeners and the adapter all go to the inner
 * filledDropdown, and only setHint writes the label. Getters expose the inner field and layout,
 * whose setters are blocked.
 */
package at.torvaria.infra.view.form

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ViewFormSelectBinding
import com.google.android.material.textfield.TextInputLayout
import kotlin.DeprecationLevel

class SelectForm @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var binding = ViewFormSelectBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.TextFieldForm, 0, 0)
        // Index 2 is the enabled flag (default true), index 0 the label and index 1 an input type.
        val input = ta.getBoolean(2, true)
        if (!input) {
            binding.filledDropdown.isEnabled = false
            binding.inputLayout.isEnabled = false
        }
        binding.textViewHint.text = ta.getString(0)

        // -1 marks an absent input type, and any value of 0 or more replaces the dropdown's own,
        // so an explicit 0 (TYPE_NULL) is applied as well.
        val inputType = ta.getInt(1, -1)
        if (inputType > -1) {
            binding.filledDropdown.inputType = inputType
        }

        // Replaces the FrameLayout params above with RecyclerView.LayoutParams of the same sizes.
        layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setText(text: CharSequence?) {
        binding.filledDropdown.setText(text)
    }

    fun setHint(text: CharSequence?) {
        binding.textViewHint.text = text
    }

    val text: Editable? get() {
        return binding.filledDropdown.text
    }

    /**
     * Unlike in PasswordForm, both setText overloads here write the dropdown's text; an Editable
     * argument picks this one.
     */
    fun setText(value: Editable?) {
        return binding.filledDropdown.setText(value)
    }

    fun getFormEditText(): EditText {
        return binding.filledDropdown
    }
    @Deprecated("This object can not be written.", level = DeprecationLevel.ERROR)
    fun setFormEditText(value: EditText) {
        throw UnsupportedOperationException()
    }


    fun getFormTextInputLayout(): TextInputLayout {
        return binding.inputLayout
    }
    @Deprecated("This object can not be written.", level = DeprecationLevel.ERROR)
    fun setFormTextInputLayout(value: TextInputLayout) {
        throw UnsupportedOperationException()
    }

    /**
     * The bound accepts only an adapter that is both a ListAdapter and Filterable, checked at
     * compile time.
     */
    fun <T> setAdapter(adapter: T) where T : ListAdapter, T : Filterable {
        binding.filledDropdown.setAdapter(adapter)
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        binding.filledDropdown.addTextChangedListener(watcher)
    }
}
