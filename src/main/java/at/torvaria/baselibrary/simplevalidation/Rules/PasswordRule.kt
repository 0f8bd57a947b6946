package at.torvaria.baselibrary.simplevalidation.Rules

import android.widget.EditText
import nlab.com.simplevalidation.ValidationRules
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Validates a password field. Password should contain at least 8 chars,
 * with uppercase letters, lowercase letters and digits.
 */
class PasswordRule(var editText: EditText) : ValidationRules {

    override fun validation(): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        // Lookaheads require at least one uppercase letter, one digit and one lowercase letter,
        // plus a length of 8 or more; e.g. "Abcdefg1" passes and "abcdefg1" fails. Only ASCII
        // letters count as upper or lower case.
        val PASSWORD_PATTERN = "^(?=.*?[A-Z])(?=.*?[0-9])(?=.*?[a-z]).{8,}$"
        pattern = Pattern.compile(PASSWORD_PATTERN)
        matcher = pattern.matcher(editText.text.toString())
        return matcher.find()
    }

    /**
     * Returns the raw field text, the same string that validation() checks.
     */
    override val data get() = editText.text.toString()
}
