/*
 * Base Firebase messaging service that passes incoming notification messages to the subclass's
 * sendNotification and registers the device again whenever Firebase issues a new token. Subclasses
 * supply the worker whose connector performs registration, plus a flag that gates message
 * handling.
 */
package at.torvaria.contwisepushlibrary.service

import android.util.Log
import at.torvaria.contwisepushlibrary.R
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import mu.KotlinLogging

abstract class AustriaFirebaseMessagingService : FirebaseMessagingService() {
    val logger = KotlinLogging.logger {}

    /**
     * The scope's job is NonCancellable, so the scope itself cannot be cancelled, and nothing here
     * cancels it when the service is destroyed.
     */
    private val scope = CoroutineScope(NonCancellable + Dispatchers.Main)

    abstract val firebasePushNotificationWorker: FirebasePushNotificationWorker

    abstract val isPushnotificationActive: Boolean

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (isPushnotificationActive) {
            // Messages whose notification part is null, such as data-only messages, are ignored. A
            // missing body becomes an empty string, and a missing title becomes the
            // fcm_default_message resource.
            remoteMessage.notification?.let { messageNotification ->
                sendNotification(
                    messageBody = messageNotification.body ?: "",
                    messageTitle = messageNotification.title
                        ?: getString(R.string.fcm_default_message),
                    link = remoteMessage.data["link"],
                    payload = remoteMessage.data
                )
            }
        }
    }

    abstract fun sendNotification(messageBody: String, messageTitle:String, link:String?, payload: Map<String, String>)

    override fun onNewToken(token: String) {
        Log.i("NewToken: ", token)
        // mustNewRegistration is set to the negation of the callback's Boolean, so a false result
        // marks that registration must be repeated.
        firebasePushNotificationWorker.connector.registration(scope, null){
            firebasePushNotificationWorker.mustNewRegistration = !it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
