/*
 * Accepts a field whose character count lies between minLength and maxLength, both ends inclusive.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText
import nlab.com.simplevalidation.ValidationRules

class LengthRule(val editText: EditText, val minLength: Int, val maxLength: Int) : ValidationRules {
    override fun validation(): Boolean {
        // With 3 and 5, lengths 3 through 5 pass, while 2 and 6 fail.
        return minLength <= editText.text.length && editText.text.length <= maxLength
    }

    override val data: String
        get() = editText.text.toString()

}
