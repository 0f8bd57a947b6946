/*
 * Passes when regex matches any part of the field's text.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText
import java.util.regex.Pattern
import nlab.com.simplevalidation.ValidationRules

class RegexRule(val editText: EditText, var regex: String) : ValidationRules {
    override fun validation(): Boolean {
        // Compiled on every call, so reassigning regex takes effect immediately.
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(editText.text.toString())

        return matcher.find()
    }

    override val data: String
        get() = editText.text.toString()
}
