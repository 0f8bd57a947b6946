/*
 * Passes only when the field holds at least one character, so whitespace alone counts as filled.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText
import nlab.com.simplevalidation.ValidationRules

class RequireRule(val editText: EditText) : ValidationRules {
    override fun validation(): Boolean {
        return editText.text.length > 0
    }

    override val data: String
        get() = editText.text.toString()

}
