/*
 * A stand-in for Firebase Cloud Messaging (a service): a Robolectric shadow of the three FirebaseMessaging calls
 * the push library makes. Under Robolectric there are no Play services: the real getToken() fails with
 * MISSING_INSTANCEID_SERVICE and subscribeToTopic() never completes. Topics are kept so that a test can read them.
 */
package stubfirebase

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {

    /**
     * Always answers the same fixed token at once, unlike Firebase, which fetches a registration
     * token from its service.
     */
    @Implementation
    fun getToken(): Task<String> = Tasks.forResult(TOKEN)

    @Implementation
    fun subscribeToTopic(topic: String): Task<Void> {
        if (failTopics) return Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))
        topics.add(topic)
        return Tasks.forResult(null)
    }

    @Implementation
    fun unsubscribeFromTopic(topic: String): Task<Void> {
        if (failTopics) return Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))
        topics.remove(topic)
        return Tasks.forResult(null)
    }

    companion object {
        const val TOKEN = "fcm-token-1"
        val topics = mutableSetOf<String>()
        var failTopics = false
    }
}
