/*
 * FieldValidationData and InputLayoutValidationData implement this, and Validation tells them
 * apart to reach each one's rule.
 */
package nlab.com.simplevalidation

/**
 * One registered field: the message shown on the field, the info for a dialog and the key of its
 * value in the data map.
 */
interface ValidationData {

    var message : String

    var info : String?

    var key : String
}
