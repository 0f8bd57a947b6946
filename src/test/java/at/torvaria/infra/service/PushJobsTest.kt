/*
 * Runs the app's push flows under Robolectric against the shared in-process server that
 * AppStartTest starts once per class, and reads the server's recorded devices through devices()
 * and topics(). The Firebase shadow keeps the subscribed topics and a failure switch in static
 * state. setUp empties and resets both before every test, so one test's subscriptions never reach
 * the next. Each test drives a real entry point (the root screen's login, the profile's logout
 * button, the messaging service's callbacks). It then polls with settle until the background work
 * has reached both the server and the shadow, and only then asserts.
 */
package at.torvaria.infra.service

import at.torvaria.infra.settle
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import stubfirebase.ShadowFirebaseMessaging
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.profile.ProfileActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.setting.DeveloperOptionsActivity
import androidx.preference.PreferenceFragmentCompat
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * The push jobs of the app: registration and topics at login and logout, a delivered message, a new token. The
 * Application's push worker reaches its fixed https://push.example/ and https://topics.example/contwise2/ through
 * the test run's hosts file and trust store (JDK TLS, so without Conscrypt).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class, shadows = [ShadowFirebaseMessaging::class],
    instrumentedPackages = ["com.google.firebase.messaging"])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PushJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    /**
     * Resolved per test instance, and JUnit creates a new instance for every test method.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The shadow's topics are static, so without clearing them a login in one test would leave
        // subscriptions that the next test's equality checks would see.
        ShadowFirebaseMessaging.topics.clear()
        ShadowFirebaseMessaging.failTopics = false
    }

    /**
     * Reads the server's whole state on every call, so repeated calls inside settle see the
     * progress the background work has made.
     */
    private fun devices() = AppStartTest.server.state().getAsJsonArray("devices").map { it.asJsonObject }

    private fun topics(device: JsonObject) = device.getAsJsonArray("topics").map { it.asString }.toSet()

    @Test
    fun afterLoginTheDeviceIsRegisteredWithTheUserAndItsTopicsAndAfterLogoutAllAreUnsubscribed() {
        // commit rather than apply, so the credentials are written before the root screen reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        // the first start logs the stored user in again
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // the login has registered the device and subscribed its topics
        settle {
            // Waits for three conditions at once: the user is set, exactly one device exists, and
            // its server-side topics equal the shadow's with more than one entry. This keeps the
            // check from passing on a half-finished registration that holds only the base topic.
            root.user != null && devices().singleOrNull()
                ?.let { topics(it).size > 1 && topics(it) == ShadowFirebaseMessaging.topics.toSet() } == true
        }
        val user = root.user!!

        val device = devices().single()
        assertEquals("0123456789abcdef", device.get("deviceId").asString)
        assertEquals(ShadowFirebaseMessaging.TOKEN, device.get("deviceToken").asString)
        // The shadow's subscriptions are the reference. The server must hold exactly the same set,
        // which includes the base topic "Alle" and at least one more.
        val expected = ShadowFirebaseMessaging.topics.toSet()
        assertTrue(expected.contains("Alle"))
        assertTrue(expected.size > 1)
        assertEquals(expected, topics(device))

        // the developer options list the topics the topic list holds for this device
        assertEquals(expected, developerTopics().split("\n").toSet())

        // The profile gets the logged-in user through the "data" extra, the same object the root
        // screen loaded.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(app, ProfileActivity::class.java).putExtra("data", user)).setup().get()
        profile.binding.buttonLogout.performClick()
        // The assertions below rely on the unsubscribe being done by the time the profile is
        // finishing.
        settle { profile.isFinishing }
        // Logout drops every topic except "Alle", both in the shadow and on the server.
        assertEquals(setOf("Alle"), ShadowFirebaseMessaging.topics)
        assertEquals(setOf("Alle"), topics(devices().single()))
        assertTrue(profile.isFinishing)
    }

    /** The summary of the developer options' topic entry, once its load has ended. */
    private fun developerTopics(): String {
        val options = Robolectric.buildActivity(DeveloperOptionsActivity::class.java).setup().get()
        // getPreference(1) takes the second entry of the options screen, so this depends on that
        // order and on the activity holding exactly one fragment.
        val topics = (options.supportFragmentManager.fragments.single() as PreferenceFragmentCompat).preferenceScreen.getPreference(1)
        // The summary stays null while the topic list loads; afterwards it holds either the topics
        // joined by line breaks or the error text.
        settle { topics.summary != null }
        return topics.summary.toString()
    }

    @Test
    fun theDeveloperOptionsShowTheErrorTextWhenTheTopicListCannotBeLoaded() {
        // With the server down the topic request fails, and the summary becomes the general error
        // text.
        AppStartTest.server.stop()
        try {
            assertEquals(app.getString(R.string.generalErrorInfo), developerTopics())
        } finally {
            // Restarted in finally, so the remaining tests and the @AfterClass stop find a running
            // server even when the assertion fails.
            startServer()
        }
    }

    @Test
    fun aDeliveredMessageShowsANotificationWhoseIntentOpensTheRootScreenAndItsLinkOrTheTokenLogin() {
        // Building and creating the service directly lets the test call its callbacks without
        // Firebase delivering anything.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Each delivery puts the notification title and body into the bundle that RemoteMessage
        // reads, plus the given pairs as data.
        fun deliver(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Wegsperre")
            putString("gcm.n.body", "Forstweg gesperrt")
            data.forEach { (k, v) -> putString(k, v) }
        }))
        val manager = app.getSystemService(NotificationManager::class.java)

        deliver("link" to "https://www.vendor.example/sperre")
        // single() also proves that one delivery posts exactly one notification.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.channelId)
        assertEquals("Wegsperre", shadowOf(notification).contentTitle)
        assertEquals("Forstweg gesperrt", shadowOf(notification).contentText)
        // The pending intent is unwrapped to the Intent it would send, and that Intent must
        // resolve to the root screen.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(RootActivity::class.java.name, app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
        // Starting the root screen with that intent makes it forward to the link, which shows up
        // as the next started activity.
        Robolectric.buildActivity(RootActivity::class.java, opened).setup()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://www.vendor.example/sperre"), view.data)

        // The second delivery carries the token deep link, and single() below shows that it
        // replaces the earlier notification instead of adding one.
        deliver("deeplink" to "token")
        val token = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        Robolectric.buildActivity(RootActivity::class.java, token).setup()
        val web = shadowOf(app).nextStartedActivity
        // The token deep link opens the web view and passes the partner company URL as the
        // "HtmlContent" extra.
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(app.getString(R.string.partnerCompanyUrl), web.getStringExtra("HtmlContent"))
    }

    @Test
    fun aNewTokenRegistersTheDeviceAgain() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // creating the service starts no work: one pass of the main looper
        settle { true }
        // Zero devices here shows that creating the service registers nothing, so the device seen
        // later comes from onNewToken.
        assertEquals(0, devices().size)
        // Called the way Firebase would on a token refresh. The registration runs in the
        // background, hence the wait.
        service.onNewToken(ShadowFirebaseMessaging.TOKEN)
        settle { devices().isNotEmpty() }
        assertEquals(ShadowFirebaseMessaging.TOKEN, devices().single().get("deviceToken").asString)
    }
}
