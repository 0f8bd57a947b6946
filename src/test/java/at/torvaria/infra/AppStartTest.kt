/*
 * Starts the whole app under Robolectric against a StubServer that is shared by all tests in the
 * class. AppStartApplication writes developer-mode preferences pointing the app's base URL at that
 * server, and sets a device ID, before the app's own onCreate builds the Kodein graph.
 * startsAtTheRootScreen then follows the launch intent through AppUpdateActivity to RootActivity.
 * It prints the visible texts, writes a screenshot, checks the home screen, and logs in from the
 * home tile until the push server holds the device with its topics. The settle and pick helpers
 * are top-level functions so other tests can wait on the main looper and choose from dropdown
 * fields.
 */
package at.torvaria.infra

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewpager.widget.ViewPager
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.UserRepository
import stubfirebase.ShadowFirebaseMessaging
import at.torvaria.infra.viewcontroller.dashboard.home.DashboardHomeFragment
import at.torvaria.infra.viewcontroller.login.LoginActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.update.AppUpdateActivity
import at.torvaria.library.core.logger.GSLogger
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.UnitToken
import com.github.salomonbrys.kodein.instance
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Job
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.time.Duration

/**
 * The app as started from its launcher: points its developer-mode base URL at the stand-in server before
 * the Kodein graph is built, then runs the app's own onCreate.
 */
open class AppStartApplication : ContwiseInfraApplication() {
    /**
     * The preferences are committed synchronously and the ID set before super.onCreate, because
     * the Kodein graph built there reads the base URL at that point.
     */
    override fun onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, true)
            .putString(UserRepository.PREF_BASE_URL, AppStartTest.server.baseUrl())
            .commit()
        // a device has an ANDROID_ID (the push registration's device id); Robolectric's has none
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // GSLogger takes one initialize per JVM; each Robolectric test builds a new Application
        GSLogger::class.java.getDeclaredField("shared").apply { isAccessible = true }.set(null, null)
        // Runs the app's own startup with the preferences and ID already in place.
        super.onCreate()
    }
}

/**
 * Starts the stand-in server and the app from its launcher (AppUpdateActivity, then RootActivity) as a
 * user opens it, prints the texts the screen shows and writes a screenshot to target/app-start.png.
 * Also the start test: the root screen shows its drawer and the dashboard.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class, qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowFirebaseMessaging::class],
    instrumentedPackages = ["com.google.firebase.messaging"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AppStartTest {
    companion object {
        lateinit var server: StubServer

        /** Also over HTTPS on 443, where the test run's hosts file leads the app's fixed hosts (update check, sign-in, push, topics). */
        @BeforeClass @JvmStatic
        fun startServer() {
            // Serves on a free port for the base URL and also over HTTPS on 443 with the keystore
            // under target.
            server = StubServer.start(0).serveHttps(443, "target/stub-tls.p12", "stubpass")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun startsAtTheRootScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The graph's basePath proves the developer-mode preference was read before the graph was
        // built.
        assertEquals(server.baseUrl(), (app as KodeinAware).kodein.instance<String>("basePath"))
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(AppUpdateActivity::class.java.name, launch.component!!.className)

        val update = Robolectric.buildActivity(AppUpdateActivity::class.java, launch).setup()
        // The update screen finishes during setup and starts the next activity; the test takes
        // that intent from the shadow application.
        assertTrue(update.get().isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(RootActivity::class.java.name, next.component!!.className)

        val root = Robolectric.buildActivity(RootActivity::class.java, next).setup().get()
        // the start's login attempt (no stored user) has ended and the home tiles are up
        settle { root.lifecycleScope.coroutineContext[Job]!!.children.none() && root.findViewById<View>(R.id.tile_login).isShown }

        // Collects only the TextViews that are shown and have a visible area on screen, in
        // view-tree order.
        val texts = visibleTexts(root.window.decorView)
        println("Screen ${root.javaClass.simpleName}:")
        texts.forEach { println("  $it") }
        // A dialog's window is separate from the activity's decor view, so its texts are collected
        // separately.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            visibleTexts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        val png = screenshot(root, File("target/app-start.png"))
        println("Screenshot: ${png.absolutePath}")

        val drawer = root.findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigation = root.findViewById<NavigationView>(R.id.nav_view)
        assertTrue(drawer.isShown)
        assertFalse(drawer.isDrawerOpen(navigation))
        // The pager's first page holds the dashboard.
        assertEquals(0, root.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val dashboard = (root as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DashboardHomeFragment>()
        assertTrue(dashboard.single().isVisible)
        assertTrue(root.findViewById<View>(R.id.tile_login).isShown)

        // a later start, still without a stored user: login, no profile
        val again = Robolectric.buildActivity(RootActivity::class.java, next).setup().get()
        // Waits until both the activity's and its view model's coroutines have finished before the
        // tiles are read.
        settle { listOf(again.lifecycleScope, again.viewModel.viewModelScope).all { it.coroutineContext[Job]!!.children.none() } }
        assertEquals(listOf(true, false), listOf(R.id.tile_login, R.id.tile_profile).map { again.findViewById<View>(it).isShown })

        // a login from the home page's tile registers the device at the push server with the user's topics
        while (shadowOf(app).nextStartedActivity != null) Unit // what the later start started
        again.findViewById<View>(R.id.tile_login).performClick()
        // The login screen is built from the intent the tap started, then filled in and submitted
        // through its binding.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        login.binding.formUsername.formEditText.setText("carla")
        login.binding.formPassword.getFormEditText().setText("Radweg-3")
        login.binding.buttonLogin.performClick()
        fun device() = server.state().getAsJsonArray("devices").singleOrNull()?.asJsonObject
        // Waits until the push server reports three topics, which happens only after the login has
        // registered the device.
        settle { device()?.getAsJsonArray("topics")?.size() == 3 }
        println("Push server after carla's login: ${device()}")
        // The comparison is a list, so the server must also keep the topics in this order.
        assertEquals(listOf("Alle", "Wegeverband%20Musterdorf", "Tourismus"), device()!!.getAsJsonArray("topics").map { it.asString })
    }

    /** Nothing in the app's graph stays unbound or mis-built: every binding resolves, view models for an activity. */
    @Test
    fun everyBindingOfTheAppResolves() {
        // Resolves every binding in the Kodein container so a missing or failing dependency shows
        // up by name.
        val container = (RuntimeEnvironment.getApplication() as KodeinAware).kodein.container
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the app's own bindings (autoAndroidModule's are Android's)
        val keys = container.bindings.keys.filter { key ->
            listOf("at.torvaria.", "okhttp3.", "com.").any { key.bind.type.fullDispString().startsWith(it) }
        }
        for (key in keys) {
            // Bindings without an argument get Unit; factories that take an argument get the
            // activity.
            val arg: Any = if (key.argType == UnitToken) Unit else activity
            @Suppress("UNCHECKED_CAST")
            assertNotNull(key.description, container.nonNullFactory(key as Kodein.Key<Any, Any>).invoke(arg))
        }
    }

    private fun visibleTexts(view: View): List<String> {
        // A view that is hidden or has no visible rectangle contributes nothing, and neither do
        // its children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return emptyList()
        // Blank texts are dropped, so empty labels do not clutter the printed list.
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        return emptyList()
    }

    private fun screenshot(activity: Activity, file: File): File {
        val decor = activity.window.decorView
        // The decor view must already be laid out, since its width and height size the bitmap;
        // GraphicsMode NATIVE makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Creates target if needed before the PNG is written.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

/** The login that RootActivity's first start runs has stored the server's tasks, its last load. */
fun startsLoginLoaded() = (RuntimeEnvironment.getApplication() as KodeinAware).kodein
    .instance<TaskmanagementRepository>().tasksData.value?.data?.isNotEmpty() == true

/** Lets the main looper run what the app posts, network answers included, until [until] holds, at most ~30 s (the job tests' wait). */
fun settle(until: () -> Boolean) {
    // Idles the main looper and checks the condition every 100 ms, up to 300 rounds (about 30 s).
    // settle never fails by itself: on timeout it just returns and leaves the caller's assertion
    // to fail.
    for (i in 1..300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until()) break
        Thread.sleep(100)
    }
    // One more idle runs whatever the last round posted, including the round in which the
    // condition first held.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps a select field as a user does (touch down and up), which opens its list under the dropdown arrow, then taps the list's row [item]. */
fun pick(field: AutoCompleteTextView, item: String) {
    // The nearest TextInputLayout ancestor must show the dropdown end icon, otherwise the field is
    // not a select field and the tap would not open a list.
    val layout = generateSequence(field.parent) { it.parent }.filterIsInstance<TextInputLayout>().first()
    assertTrue(layout.endIconMode == TextInputLayout.END_ICON_DROPDOWN_MENU && layout.isEndIconVisible)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a user's tap comes a while after the last one
    val time = SystemClock.uptimeMillis()
    // Down and up share one timestamp and touch the field at (1,1), which counts as a tap.
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) field.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1f, 1f, 0))
    assertTrue(field.isPopupShowing)
    // The popup's list is read from the private mPopup field by reflection, since
    // AutoCompleteTextView exposes no getter for it.
    val list = (AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(field) as ListPopupWindow).listView!!
    // first throws NoSuchElementException when no row equals item, so a missing option fails the
    // caller.
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
}
