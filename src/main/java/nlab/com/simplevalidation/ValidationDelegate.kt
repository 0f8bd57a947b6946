/*
 * Receives a validation outcome, with the failed ValidationData entries supplied only on error.
 */
package nlab.com.simplevalidation

import java.util.ArrayList
import java.util.HashMap

interface ValidationDelegate {

    fun validationError(data : HashMap<String, String> ,error : ArrayList<ValidationData>)

    fun validationSuccess(data : HashMap<String, String>)

}
