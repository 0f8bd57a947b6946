/*
 * Exercises the validation form and its single rules on real EditText and TextInputLayout views
 * under Robolectric. A Validation is given the delegate, rules are registered on it, and each
 * validation() call ends in exactly one delegate callback. The callback appends a line to outcomes
 * that holds the reported infos and the field data keyed by name. Single rules are also checked on
 * their own through validation(), which returns whether the field's text passes.
 */
package nlab.com.simplevalidation

import android.view.ContextThemeWrapper
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import at.torvaria.infra.R
import com.google.android.material.textfield.TextInputLayout
import nlab.com.simplevalidation.Rules.ConfirmationRule
import nlab.com.simplevalidation.Rules.LengthRule
import nlab.com.simplevalidation.Rules.RegexRule
import nlab.com.simplevalidation.Rules.RequireRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValidationTest {

    /**
     * TextInputLayout can only be created under a Material Components theme, so the views are
     * built in a context themed with AppTheme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private fun field(text: String) = EditText(context).apply { setText(text) }

    /**
     * One line per delegate callback. The expected strings depend on the list's "[...]" and the
     * HashMap's "{key=value}" toString forms.
     */
    private val outcomes = mutableListOf<String>()
    private val delegate = object : ValidationDelegate {
        override fun validationError(data: HashMap<String, String>, error: ArrayList<ValidationData>) {
            outcomes.add("error ${error.map { it.info }} $data")
        }

        override fun validationSuccess(data: HashMap<String, String>) {
            outcomes.add("success $data")
        }
    }

    @Test
    fun withoutRulesTheFormIsValid() {
        Validation(delegate).validation()
        // With nothing registered, validation still reports success, with an empty data map.
        assertEquals(listOf("success {}"), outcomes)
    }

    @Test
    fun emailRuleMarksTheFieldAndReportsItsInfoUntilTheAddressIsValid() {
        val email = field("max.muster")
        val layout = TextInputLayout(context)
        val validation = Validation(delegate)
        // The arguments are the field, the layout that shows the first message as its error, the
        // info given to the delegate, and the key for the field's text in the data map.
        validation.register().emailRule(email, layout, "Ungültige E-Mail", "Bitte E-Mail prüfen", "email")

        validation.validation()
        assertEquals("Ungültige E-Mail", layout.error)

        email.setText("max@muster.example")
        validation.validation()
        assertNull(layout.error)
        // The data map carries the field's text even when the form fails, as in
        // "{email=max.muster}".
        assertEquals(listOf("error [Bitte E-Mail prüfen] {email=max.muster}", "success {email=max@muster.example}"), outcomes)
    }

    @Test
    fun rules() {
        // Both bounds are inclusive: lengths 2 and 5 pass, while 6 fails.
        assertTrue(LengthRule(field("ab"), 2, 5).validation())
        assertTrue(LengthRule(field("abcde"), 2, 5).validation())
        assertFalse(LengthRule(field("abcdef"), 2, 5).validation())
        // The pattern may match anywhere in the text; anchoring it to the whole text makes
        // "x-123-y" fail.
        assertTrue(RegexRule(field("x-123-y"), "[0-9]{3}").validation())
        assertFalse(RegexRule(field("x-123-y"), "^[0-9]{3}$").validation())
        assertFalse(RequireRule(field("")).validation())
        // A lone space counts as filled: the text is not trimmed.
        assertTrue(RequireRule(field(" ")).validation())
        assertTrue(ConfirmationRule(field("Geheim1"), field("Geheim1")).validation())
        // The comparison is case-sensitive.
        assertFalse(ConfirmationRule(field("Geheim1"), field("geheim1")).validation())
    }
}
