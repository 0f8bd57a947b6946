/*
 * Uses the real Firebase libraries, with no token available, to check
 * AustriaFirebaseMessagingService.onNewToken. A StubServer and an initialized worker receive the
 * new-token registration. The test polls the worker until it marks a new registration as due, then
 * confirms no device reached the server.
 */
package at.torvaria.contwisepushlibrary.service

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import at.torvaria.contwisepushlibrary.repository.FirebasePushNotificationWorker
import at.torvaria.contwisepushlibrary.repository.Version
import at.torvaria.contwisepushlibrary.util.OesterreichApp
import at.torvaria.contwisepushlibrary.util.PushNotificationTopic
import at.torvaria.library.storehouse.Storehouse
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer

/**
 * With the real Firebase libraries and no Play services the token cannot be had: the registration
 * for a new token must fail (not hang) and leave the registration due for the next sync.
 */
@RunWith(RobolectricTestRunner::class)
class AustriaFirebaseMessagingServiceTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * The server starts when the test instance is constructed and stops after the test.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() = server.stop()

    @Test
    fun aNewTokenThatCannotBeRegisteredMarksTheRegistrationAsDue() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        Storehouse.initialize(context, 1)
        OesterreichApp.configure(context)
        FirebasePushNotificationWorker.initialize(context, 5, server.baseUrl(), server.baseUrl() + "contwise2/",
            "infra", "device-1", arrayOf(), PushNotificationTopic("Alle"), Version.FirebasePushNotification(2))
        val worker = FirebasePushNotificationWorker.singleton()
        // The service under test uses the worker built above and reports push notifications as
        // active. Its sendNotification does nothing, so no notification is shown.
        val service = object : AustriaFirebaseMessagingService() {
            override val firebasePushNotificationWorker = worker
            override val isPushnotificationActive = true
            override fun sendNotification(messageBody: String, messageTitle: String, link: String?, payload: Map<String, String>) {}
        }

        service.onNewToken("new-token")
        // Polls for at most 20 s, idling the main looper each round so the registration's
        // main-thread steps can run and fail. Without this the test would wait forever.
        val end = System.currentTimeMillis() + 20_000
        while (!worker.mustNewRegistration && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        assertTrue(worker.mustNewRegistration)
        // No device was stored, because the registration ended before reaching the server.
        assertEquals(0, server.state().getAsJsonArray("devices").size())
    }
}
