/*
 * Password field with a label and an eye button that switches masking on and off;
 * isSecureTextEntry records whether the text is masked and starts as true. Attributes from the
 * PasswordForm styleable, read by index, can disable the field. Getters hand out the inner
 * EditText and TextInputLayout, and their setters are blocked.
 */
package at.torvaria.infra.view.form

import android.content.Context
import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ViewFormPasswordBinding
import com.google.android.material.textfield.TextInputLayout
import kotlin.DeprecationLevel

class PasswordForm @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var binding = ViewFormPasswordBinding.inflate(LayoutInflater.from(context), this, true)

    private var isSecureTextEntry = true

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.PasswordForm, 0, 0)
        // Index 1 holds the enabled flag, which defaults to true when absent; index 0 below
        // supplies the label.
        val input = ta.getBoolean(1, true)

        if (!input) {
            binding.editText.isEnabled = false
            binding.inputLayout.isEnabled = false
        }
        binding.textViewHint.text = ta.getString(0)

        // Each tap flips the flag: clearing the transformation method shows plain text with the
        // slashed-eye icon, and restoring PasswordTransformationMethod masks the text again.
        binding.btnCover.setOnClickListener {
            if (isSecureTextEntry == true) {
                isSecureTextEntry = false
                binding.editText.setTransformationMethod(null)
                binding.btnCover.setImageResource(R.drawable.ic_eye_slash_solid_blue)
            } else {
                isSecureTextEntry = true
                binding.editText.setTransformationMethod(PasswordTransformationMethod.getInstance())
                binding.btnCover.setImageResource(R.drawable.ic_eye_solid_blue)
            }
        }

        // This later assignment replaces the FrameLayout params set above with
        // RecyclerView.LayoutParams of the same sizes.
        layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * The CharSequence overload sets the label, while an Editable argument resolves to the more
     * specific overload below, which sets the field's text instead.
     */
    fun setText(text: CharSequence?) {
        binding.textViewHint.text = text
    }

    val text: Editable? get() {
        return binding.editText.text
    }

    fun setText(value: Editable?) {
        binding.editText.text = value
    }

    fun getFormEditText(): EditText {
        return binding.editText
    }

    /**
     * ERROR-level deprecation turns any Kotlin call into a compile error; a call from Java throws.
     */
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
}
