/*
 * Reads the field's current text and passes only when Android's email address pattern matches the
 * entire string.
 */
package nlab.com.simplevalidation.Rules

import android.util.Patterns
import android.widget.EditText
import nlab.com.simplevalidation.ValidationRules

class EmailRule(var editText: EditText) : ValidationRules {
    override fun validation(): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(editText.text.toString()).matches()
    }

    override val data: String
        get() = editText.text.toString()
}
