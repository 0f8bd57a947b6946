/*
 * Checks the header's tap counter from the app's real start. The test seeds developer mode off and
 * stores credentials, builds the root screen, and drains the main looper until the start's login
 * has produced a user and finished its launched work. It then taps the header's child at index 1
 * ten times and expects the stored flag and the developer drawer entry to stay off. One more tap
 * must turn both on.
 */
package at.torvaria.infra.viewcontroller.root

import android.os.Looper
import android.preference.PreferenceManager
import androidx.lifecycle.lifecycleScope
import androidx.constraintlayout.widget.ConstraintLayout
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import kotlinx.coroutines.Job
import org.junit.AfterClass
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
import stubserver.StubServer

/** Developer mode: a logged-in user taps the drawer header; the tap after the tenth turns it on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
class DeveloperModeTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // One server serves every test of the class, and it is set before any activity is
            // built so that the start's login can reach it.
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    @Test
    fun theTapAfterTheTenthOnTheDrawerHeaderTurnsDeveloperModeOn() {
        val app = RuntimeEnvironment.getApplication()
        // the base path is fixed at the graph's first use, while developer mode still points it at the server
        (app as KodeinAware).kodein.instance<String>("basePath")
        // The commit is synchronous, so the activity built below already sees a stored user and
        // the developer flag off, and the count starts from a known state.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit()
            .putBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false)
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()

        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // the start's login has ended (a user, and the launched work done), at most ~30 s
        for (i in 1..300) {
            shadowOf(Looper.getMainLooper()).idle()
            // A user can be set while launched coroutines still run, so the loop also waits until
            // the lifecycle scope's Job has no children left. The 300 rounds of 100 ms give the
            // bound.
            if (root.user != null && root.lifecycleScope.coroutineContext[Job]!!.children.none()) break
            Thread.sleep(100)
        }
        // One more drain runs whatever the finishing coroutines posted, since the loop breaks
        // right after its own idle.
        shadowOf(Looper.getMainLooper()).idle()
        // If the loop ran out of rounds without a user, the test fails here rather than at the
        // taps.
        assertNotNull(root.user)

        val header = root.binding.navView.getHeaderView(0) as ConstraintLayout
        val developer = root.binding.navView.menu.findItem(R.id.nav_developer)
        // The tap target is the header's child at index 1, so reordering the header layout changes
        // what is tapped. Exactly ten taps must leave everything off, as the asserts below check.
        repeat(10) { header.getChildAt(1).performClick() }
        assertFalse(prefs.getBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false))
        assertFalse(developer.isVisible)

        // The eleventh tap flips both the stored flag and the entry's visibility with no looper
        // idle in between, so the switch happens synchronously inside the click.
        header.getChildAt(1).performClick()
        assertTrue(prefs.getBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false))
        assertTrue(developer.isVisible)
    }
}
