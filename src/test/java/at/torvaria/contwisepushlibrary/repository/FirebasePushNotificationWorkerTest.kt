/*
 * Runs the real FirebasePushNotificationWorker against a StubServer, with only FirebaseMessaging's
 * token and topic calls replaced by ShadowFirebaseMessaging. Each test first sets up Wi-Fi
 * connectivity, resets the shadow's shared topic state, starts a fresh server and initializes
 * Storehouse and the worker. It then drives the worker's connector through registration, syncs and
 * unsubscribeAll. Afterwards it compares the device stored on the server with the topics
 * subscribed in Firebase.
 */
package at.torvaria.contwisepushlibrary.repository

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import stubfirebase.ShadowFirebaseMessaging
import at.torvaria.contwisepushlibrary.util.OesterreichApp
import at.torvaria.contwisepushlibrary.util.PushNotificationTopic
import at.torvaria.library.storehouse.Storehouse
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import kotlin.coroutines.resume

/**
 * The worker against the stand-in push server and topic list. Only the Firebase token and topic
 * calls are replaced (ShadowFirebaseMessaging); worker, handlers, strategies and HTTP are real.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseMessaging::class], instrumentedPackages = ["com.google.firebase.messaging"])
class FirebasePushNotificationWorkerTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var worker: FirebasePushNotificationWorker

    @Before
    fun setUp() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Gives the active network a Wi-Fi transport, so the worker's connectivity checks see a
        // usable network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // The shadow's topics and failure flag are static and outlive a test, so they are reset
        // before each one.
        ShadowFirebaseMessaging.topics.clear()
        ShadowFirebaseMessaging.failTopics = false
        // Port 0 lets the server pick a free port; baseUrl then reports the port it chose.
        server = StubServer.start(0)
        // The Firebase app is initialized only when none exists, so a repeat initialization does
        // not throw.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        Storehouse.initialize(context, 1)
        OesterreichApp.configure(context)
        // The worker is configured with this server as its push server, with a topic URL under
        // contwise2/ on the same server, and with Alle as the topic for everyone. Push version 2
        // is stored-newer than anything saved, so a registration is due.
        FirebasePushNotificationWorker.initialize(context, 5, server.baseUrl(), server.baseUrl() + "contwise2/",
            "infra", "device-1", arrayOf(), PushNotificationTopic("Alle"), Version.FirebasePushNotification(2))
        worker = FirebasePushNotificationWorker.singleton()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Runs the block off the main thread and meanwhile idles the main looper, where the strategies
     * (Dispatchers.Main) and Tasks.whenAllComplete continue, as in the app.
     */
    private fun <T> onWorker(block: suspend CoroutineScope.() -> T): T {
        // The block runs on the IO dispatcher. This thread keeps idling the main looper every 5 ms
        // until the block completes, because otherwise work the block waits for on the main thread
        // would never run and the test would hang. runBlocking then returns the result, or
        // rethrows the block's failure.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { result.await() }
    }

    /**
     * single fails unless the server holds exactly one device, so a duplicate registration fails
     * the test.
     */
    private fun device(): JsonObject = server.state().getAsJsonArray("devices").single().asJsonObject

    private fun serverTopics(): Set<String> = device().getAsJsonArray("topics").map { it.asString }.toSet()

    /**
     * Suspends until the registration callback reports success or failure, and returns that flag.
     */
    private fun register(data: Map<String, Any>?): Boolean = onWorker {
        suspendCancellableCoroutine { cont -> worker.connector.registration(null, data) { cont.resume(it) } }
    }

    /**
     * Passing the coroutineScope's own scope makes sync return only after all the work it launched
     * has finished.
     */
    private fun sync() = onWorker { coroutineScope { worker.connector.syncServer(this, null) } }

    @Test
    fun registrationSendsTheDeviceWithItsDataAndSubscribesTheTopicForEveryone() {
        // A data map passed to registration is sent as the device's data object.
        assertTrue(register(mapOf("userId" to 3, "mandatorName" to "Wegeverband%20Musterdorf")))

        val device = device()
        assertEquals("device-1", device.get("deviceId").asString)
        assertEquals(ShadowFirebaseMessaging.TOKEN, device.get("deviceToken").asString)
        assertEquals("infra", device.get("appName").asString)
        assertEquals("Wegeverband%20Musterdorf", device.getAsJsonObject("data").get("mandatorName").asString)
        assertEquals(setOf("Alle"), serverTopics())
        assertEquals(setOf("Alle"), ShadowFirebaseMessaging.topics)
    }

    @Test
    fun syncRegistersOnANewVersionThenSubscribesNewAndUnsubscribesDroppedTopicsAsFirebaseAllows() {
        // nothing stored yet: version 0 < 2 makes the first sync register the device
        worker.addGeofenceIsSet("Bauhof Nord")
        worker.addGeofenceIsSet("Tourismus")
        sync()
        // The sync's registration succeeded, so no further registration is due.
        assertFalse(worker.mustNewRegistration)
        // stored in Firebase form and sent once encoded, not "Bauhof%2520Nord"
        assertEquals(setOf("Alle", "Bauhof%20Nord", "Tourismus"), serverTopics())
        assertEquals(setOf("Alle", "Bauhof%20Nord", "Tourismus"), ShadowFirebaseMessaging.topics)

        worker.removeGeofenceIsSet("Tourismus")
        sync()
        assertEquals(setOf("Alle", "Bauhof%20Nord"), serverTopics())
        assertEquals(setOf("Alle", "Bauhof%20Nord"), ShadowFirebaseMessaging.topics)

        // a topic Firebase could not subscribe is not reported to the server
        ShadowFirebaseMessaging.failTopics = true
        // Tourismus is added again while topic calls fail, so the next sync cannot subscribe it.
        worker.addGeofenceIsSet("Tourismus")
        sync()
        assertEquals(setOf("Alle", "Bauhof%20Nord"), serverTopics())
    }

    @Test
    fun unsubscribeAllDropsTheStoredTopicsInFirebaseAndOnTheServerOnlyWhenFirebaseSucceeds() {
        worker.addGeofenceIsSet("Bauhof Nord")
        sync()

        ShadowFirebaseMessaging.failTopics = true
        // While Firebase fails, unsubscribeAll reports an error and the server keeps its topics.
        assertTrue(onWorker { worker.connector.unsubscribeAll().async(this).await() }.isError)
        assertEquals(setOf("Alle", "Bauhof%20Nord"), serverTopics())

        ShadowFirebaseMessaging.failTopics = false
        assertTrue(onWorker { worker.connector.unsubscribeAll().async(this).await() }.isSuccess)
        // The topic for everyone stays subscribed; only the stored geofence topics are dropped.
        assertEquals(setOf("Alle"), serverTopics())
        assertEquals(setOf("Alle"), ShadowFirebaseMessaging.topics)
    }
}
