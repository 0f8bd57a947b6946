/*
 * One check: validation() gives the verdict, and data gives the value checked.
 */
package nlab.com.simplevalidation

interface ValidationRules {

    val data : String

    fun validation() : Boolean
}
