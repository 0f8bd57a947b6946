/*
 * Fields are added with the chainable rule methods, and validation() then makes one pass over
 * them. That pass collects each value by key, runs the rule, sets or clears the error on the
 * layout, and finally calls exactly one of the delegate's two methods.
 */
package nlab.com.simplevalidation

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import nlab.com.simplevalidation.Rules.EmailRule
import java.util.ArrayList
import java.util.HashMap

/**
 * Runs the rules of all registered fields; the delegate gets the values by key and, when any rule
 * fails, the failing fields in registration order. With no field registered it reports success.
 */
class Validation(private val delegate : ValidationDelegate) {

    private val fields = ArrayList<ValidationData>()

    /**
     * Returns the same instance, so a chain of rule calls can start from it.
     */
    fun register() : Validation = this

    fun emailRule(editText : EditText, textInputLayout : TextInputLayout, message : String, info : String?, key : String) : Validation {
        fields.add(InputLayoutValidationData(editText, textInputLayout, EmailRule(editText), message, info, key))
        return this
    }

    fun validation() {
        val data = HashMap<String, String>()
        val errors = ArrayList<ValidationData>()
        for (field in fields) {
            // Only the two known data classes carry a rule; any other ValidationData is skipped,
            // and its key stays absent from the map.
            val method = when (field) {
                is FieldValidationData -> field.method
                is InputLayoutValidationData -> field.method
                else -> continue
            }
            // When two fields share a key, the later one's value overwrites the earlier one's.
            data[field.key] = method.data
            val valid = method.validation()
            if (!valid) errors.add(field)
            // A passing field has its error cleared, so an old message disappears on the next run.
            if (field is InputLayoutValidationData) field.textInputLayout.error = if (valid) null else field.message
        }
        if (errors.isEmpty()) delegate.validationSuccess(data) else delegate.validationError(data, errors)
    }
}
