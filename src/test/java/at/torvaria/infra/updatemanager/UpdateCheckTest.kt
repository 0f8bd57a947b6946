/*
 * Drives the root screen's update check against the shared server. Each test sets the server's
 * answer through setAppUpdate with a version code and a mode. Every check builds a new root
 * screen, waits until AppSiren's request has ended, and then looks for a shown
 * AppUpdateInfoDialog. A critical update hides the skip button, a relaxed one shows it, and an
 * answer at the installed version shows no dialog. Before each test, the active network is
 * reported as Wi-Fi.
 */
package at.torvaria.infra.updatemanager

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.view.AppUpdateInfoDialog
import at.torvaria.infra.viewcontroller.root.RootActivity
import kotlinx.coroutines.Job
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The update check of the root screen: AppSiren asks its fixed URL (https://updates.example/...), which the
 * test run's hosts file and trust store lead to the stand-in server's HTTPS port. Without Conscrypt: the JDK's
 * TLS, which the in-process server uses, can't start with Conscrypt as the first security provider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UpdateCheckTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Replaces the active network's capabilities with ones that list Wi-Fi as their transport.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    private fun updateDialogOfANewRootScreen(): AppUpdateInfoDialog? {
        Robolectric.buildActivity(RootActivity::class.java).setup()
        // until the check has its answer: AppSiren's launched request has ended (it shows the dialog, or nothing
        // when no update is needed), at most ~30 s
        val checks = AppSiren::class.java.getDeclaredField("job").apply { isAccessible = true }.get(AppSiren.singleton()) as Job
        // 300 rounds of 100 ms give the ~30 s bound. Each round idles the main looper first, so
        // work the request posts back can run.
        for (i in 1..300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (checks.children.none()) break
            Thread.sleep(100)
        }
        // One more idle lets the dialog shown by the finished request reach ShadowDialog's list.
        shadowOf(Looper.getMainLooper()).idle()
        // Dialogs from earlier root screens stay in that list, so only the last one still showing
        // counts.
        return ShadowDialog.getShownDialogs().filterIsInstance<AppUpdateInfoDialog>().lastOrNull { it.isShowing }
    }

    @Test
    fun aCriticalUpdateOffersNoSkipARelaxedOneDoesAndUpdateOpensTheStore() {
        AppStartTest.server.setAppUpdate(2, "critical")
        val critical = updateDialogOfANewRootScreen()!!
        assertEquals(View.GONE, critical.findViewById<View>(R.id.button_skip).visibility)
        critical.findViewById<View>(R.id.button_update).performClick()
        // Update closes the dialog and opens the store page for the app's package.
        assertFalse(critical.isShowing)
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=at.torvaria.infra"), store.data)

        // Changing the server's answer midway works because every new root screen asks again.
        AppStartTest.server.setAppUpdate(2, "relaxed")
        val relaxed = updateDialogOfANewRootScreen()!!
        assertEquals(View.VISIBLE, relaxed.findViewById<View>(R.id.button_skip).visibility)
        relaxed.findViewById<View>(R.id.button_skip).performClick()
        assertFalse(relaxed.isShowing)
    }

    @Test
    fun noDialogWhenTheInstalledVersionIsTheLatest() {
        // the latest version code is the manifest's (the test above shows the same request answered)
        AppStartTest.server.setAppUpdate(1, "critical")
        assertEquals(null, updateDialogOfANewRootScreen())
    }
}
