/*
 * Bundles an EditText and its rule with the message, info and key ValidationData requires.
 */
package nlab.com.simplevalidation

import android.widget.EditText

data class FieldValidationData(
        var editText : EditText,

        var method : ValidationRules,

        override var message : String,

        override var info : String?,

        override var key : String) : ValidationData
