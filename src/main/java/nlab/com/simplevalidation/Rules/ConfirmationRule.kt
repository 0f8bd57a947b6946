/*
 * Passes when the confirmation field's text equals the main field's, with both read fresh on each
 * call.
 */
package nlab.com.simplevalidation.Rules

import android.widget.EditText
import nlab.com.simplevalidation.ValidationRules

class ConfirmationRule(val editText: EditText, val confirmField: EditText) : ValidationRules {

    override fun validation(): Boolean {
        return confirmField.text.toString() == editText.text.toString()
    }

    /**
     * Only the main field's text is reported; the confirmation text is left out.
     */
    override val data: String
        get() = editText.text.toString()


}
