/*
 * Runs the given lambda and returns its result, turning any thrown Throwable, errors included,
 * into null.
 */
package at.torvaria.library.storehouse.util

fun <T> tryOptional(expression: () -> T?): T? = try {
    expression()
} catch (e: Throwable) {
    null
}
