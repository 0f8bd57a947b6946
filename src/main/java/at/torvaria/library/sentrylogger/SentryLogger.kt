/*
 * Sends each log call to Sentry as one captured event, whose level is set by the method called:
 * INFO, ERROR or DEBUG. Creating an instance runs Sentry.init with the given DSN, so the SDK is
 * configured before any event is built. Properties become event extras. A throwable is reduced to
 * one SentryException holding only its class name and localized message, with no stack frames.
 */
package at.torvaria.library.sentrylogger

import at.torvaria.library.core.logger.GSLoggable
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message
import io.sentry.protocol.SentryException

class SentryLogger(dsn: String) : GSLoggable {
    init {
        Sentry.init { options ->
            options.dsn = dsn
            options.isDebug = false

            // A rate of 1.0 samples every transaction and every profile.
            options.tracesSampleRate = 1.0
            options.profilesSampleRate = 1.0
        }
    }

    override fun event(message: String, error: Throwable?, properties: Map<String, String>) {
        val event = SentryEvent()
        event.level = SentryLevel.INFO
        event.message = Message().apply { formatted = message }
        event.extras = properties


        if (error != null) {
            val sentryException = SentryException()
            // localizedMessage can be null, in which case only the exception type is sent.
            sentryException.value = error.localizedMessage
            sentryException.type = error.javaClass.name
            event.exceptions = listOf(sentryException)
        }

        Sentry.captureEvent(event)
    }

    override fun error(error: Throwable, message: String?, properties: Map<String, String>) {
        val event = SentryEvent()
        event.level = SentryLevel.ERROR
        // message is nullable here, so the event's formatted text may be null.
        event.message = Message().apply { formatted = message }
        event.extras = properties


        val sentryException = SentryException()
        sentryException.value = error.localizedMessage
        sentryException.type = error.javaClass.name
        event.exceptions = listOf(sentryException)

        Sentry.captureEvent(event)
    }

    override fun debug(message: String, error: Throwable?, properties: Map<String, String>) {
        val event = SentryEvent()
        event.level = SentryLevel.DEBUG
        event.message = Message().apply { formatted = message }
        event.extras = properties


        if (error != null) {
            val sentryException = SentryException()
            sentryException.value = error.localizedMessage
            sentryException.type = error.javaClass.name
            event.exceptions = listOf(sentryException)
        }

        Sentry.captureEvent(event)
    }
}
