/*
 * Wraps any GSLoggable in a process-wide singleton that forwards every call unchanged to the
 * wrapped logger. initialize must run exactly once before singleton(); a second initialize or an
 * earlier singleton() throws IllegalStateException.
 */
package at.torvaria.library.core.logger

class GSLogger(private var logger: GSLoggable) : GSLoggable {
    companion object {
        private var shared: GSLoggable? = null

        @Synchronized
        fun initialize(logger: GSLoggable) {
            if (shared != null) {
                throw  IllegalStateException("GSLogger is already initialized.")
            } else {
                shared = GSLogger(logger)
            }
        }

        @Synchronized
        fun singleton(): GSLoggable {
            return shared ?: throw  IllegalStateException("Must initialize GSLogger before using singleton()")
        }
    }

    override fun event(message: String, error: Throwable?, properties: Map<String, String>) {
        logger.event(message, error, properties)
    }

    override fun error(error: Throwable, message: String?, properties: Map<String, String>) {
        logger.error(error, message, properties)
    }

    override fun debug(message: String, error: Throwable?, properties: Map<String, String>) {
        logger.debug(message, error, properties)
    }
}
