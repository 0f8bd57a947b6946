package nlab.com.simplevalidation

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Like FieldValidationData, but also carries the TextInputLayout that wraps the field being validated.
 */
data class InputLayoutValidationData(
        var editText : EditText,

        var textInputLayout: TextInputLayout,

        var method : ValidationRules,

        override var message : String,

        override var info : String?,

        override var key : String) : ValidationData
