/*
 * Any Throwable is caught, errors included, so null can mean either a throw or a block that
 * returned null.
 */
package at.torvaria.infra.viewcontroller.protocol

/**
 * Runs [block] and returns its result, or null when it throws.
 */
internal inline fun <T> catchAll(block: () -> T): T? {
    return try {
        block()
    } catch (e: Throwable) {
        null
    }
}
