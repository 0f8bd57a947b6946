/*
 * Wraps an inflated multi-line text input in a FrameLayout so it can be declared in XML or used as
 * a RecyclerView row. The constructor reads styled attributes once to set the enabled state and
 * input type, then installs a focus listener that swaps the field background between two
 * drawables. After that, callers read and write text through the exposed EditText and its
 * accessors.
 */
package at.torvaria.infra.view.form

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ViewFormTextareaBinding
import com.google.android.material.textfield.TextInputLayout
import kotlin.DeprecationLevel

class TextAreaForm
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: ViewFormTextareaBinding

    init {
        // Passing true attaches the inflated layout as this view's child, and binding is assigned
        // before any later init step touches it.
        this.binding = ViewFormTextareaBinding.inflate(LayoutInflater.from(context), this, true)
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TextFieldForm,
            0,
            0
        )

        // Index 2 is read as a boolean that defaults to true, so only an explicit false disables
        // both the EditText and its layout.
        val isEnabled = typedArray.getBoolean(2, true)

        if(!isEnabled) {
            binding.editText.isEnabled = false
            binding.inputLayout.isEnabled = false
        }

        // -1 marks an absent attribute, so the EditText keeps its layout's input type unless a
        // value of 0 or more is given.
        val inputType: Int = typedArray.getInt(1, -1);

        if(inputType > -1) {
            binding.editText.inputType = inputType
        }

        binding.editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.background = AppCompatResources.getDrawable(context, R.drawable.search_background_cw_if_form_search_input_focused)
            } else {
                v.background = AppCompatResources.getDrawable(context, R.drawable.search_background_cw_if_form_search_input)
            }
        }

        // This replaces the FrameLayout params set above, so the final params are RecyclerView's:
        // full width and wrapping height.
        this.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setText(text: CharSequence?) {
        binding.editText.setText(text)
    }

    val text: Editable? get() {
        return binding.editText.text
    }

    // Editable is itself a CharSequence, so Editable arguments resolve to this overload and others
    // to the one above; both behave the same.
    fun setText(text: Editable?) {
        binding.editText.setText(text)
    }

    var formEditText: EditText
        get() = binding.editText
        // The ERROR level blocks Kotlin callers at compile time; the throw stops Java callers, for
        // whom the annotation is only a warning.
        @Deprecated("This object can not be written.", level = DeprecationLevel.ERROR)
        set(value) = throw UnsupportedOperationException()

    var formTextInputLayout: TextInputLayout
        get() = binding.inputLayout
        @Deprecated("This object can not be written.", level = DeprecationLevel.ERROR)
        set(value) = throw UnsupportedOperationException()
}
