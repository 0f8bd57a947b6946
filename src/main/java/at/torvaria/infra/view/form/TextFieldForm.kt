/*
 * Wraps an inflated single-line text input plus a separate hint TextView in a FrameLayout, for use
 * in XML or as a RecyclerView row. Styled attributes read once in the constructor set the enabled
 * state, the hint view's text and the input type. A focus listener swaps the input background
 * between a focused and an unfocused drawable, and the accessors below give callers the text and
 * the inner views.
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
import at.torvaria.infra.databinding.ViewFormTextfieldBinding
import com.google.android.material.textfield.TextInputLayout
import kotlin.DeprecationLevel

class TextFieldForm
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: ViewFormTextfieldBinding

    init {
        this.binding = ViewFormTextfieldBinding.inflate(LayoutInflater.from(context), this, true)
        this.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.TextFieldForm,
            0,
            0
        )

        // Index 2 is read as a boolean that defaults to true; only an explicit false disables the
        // EditText and its layout.
        val isEnabled = typedArray.getBoolean(2, true)

        if(!isEnabled) {
            binding.editText.isEnabled = false
            binding.inputLayout.isEnabled = false
        }

        // Index 0 fills the hint view's text property; when the attribute is absent this is null
        // and the view stays empty.
        binding.textViewHint.text = typedArray.getString(0)

        // -1 means the attribute is absent, so the layout's own input type stays unless a value of
        // 0 or more is given.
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

        // This overrides the FrameLayout params assigned just after inflation; the RecyclerView
        // params are the ones that remain.
        this.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setText(text: CharSequence?) {
        binding.editText.setText(text)
    }

    // This writes the TextView's hint property, not the text filled from index 0; a TextView shows
    // its hint only while its text is empty.
    fun setHint(text: CharSequence?) {
        binding.textViewHint.hint = text
    }

    val text: Editable? get() {
        return binding.editText.text
    }

    fun setText(text: Editable?) {
        binding.editText.setText(text)
    }

    var formEditText: EditText
    get() = binding.editText
    // The ERROR level is a compile error in Kotlin; the runtime throw covers Java callers, who
    // only get a warning.
    @Deprecated("This object can not be written.", level = DeprecationLevel.ERROR)
    set(value) = throw UnsupportedOperationException()

    var formTextInputLayout: TextInputLayout
        get() = binding.inputLayout
        @Deprecated("This object can not be written.", level = DeprecationLevel.ERROR)
        set(value) = throw UnsupportedOperationException()
}
