/*
 * Extension functions route log calls from a StorehouseLogger to its lgResonsible and do nothing
 * when it is null; factory functions build SessionLogger instances from a class or a fixed tag.
 */
@file:JvmName("StorehouseLoggerKt")

package at.torvaria.library.storehouse.logger

import at.torvaria.library.storehouse.model.BaseResponse

inline fun StorehouseLogger.debug(message: () -> Any?) {
    // The safe call skips evaluating its argument, so message() runs only when a receiver is set.
    this.lgResonsible?.debug(this, message()?.toString() ?: "null")
}

fun StorehouseLogger.event(msg: String, tr: Throwable? = null, tag: String? = null) {
    this.lgResonsible?.event(this, msg, tr, tag)
}

fun StorehouseLogger.success(response: BaseResponse) {
    this.lgResonsible?.success(this, response)
}

fun StorehouseLogger.error(response: BaseResponse) {
    this.lgResonsible?.error(this, response)
}

fun SessionLogger(clazz: Class<*>): SessionLogger {
    return object : SessionLogger {
        override fun getLoggerTag(): String {
            return getTag(clazz)
        }
    }
}

fun SessionLogger(tag: String): SessionLogger {
    return object : SessionLogger {
        override fun getLoggerTag(): String {
            return tag
        }
    }
}

inline fun <reified T : Any> SessionLogger(): SessionLogger {
    return SessionLogger(T::class.java)
}

// Android log tags are limited to 23 characters
fun getTag(clazz: Class<*>): String {
    // For example, UniversalStorehouseLogger, which is 25 characters long, becomes
    // UniversalStorehouseLogg.
    val tag = clazz.simpleName.run {
        if (length > 23) this.substring(0, 23) else this
    }
    return tag
}
