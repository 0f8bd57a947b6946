/*
 * Runs the drawer's synchronize action against a live server and checks both outcomes. One helper
 * seeds the repositories with two new protocols, a new collection holding one of them and a new
 * roadblock. It also stores credentials, reports Wi-Fi and starts the root screen until its login
 * has finished. A second helper opens the sync dialog, checks its counts, taps continue and waits
 * until all launched coroutines end. The success test reads the server's state and expects empty
 * pending lists, while the failure test stops the server first and expects the error alert with
 * everything still pending.
 */
package at.torvaria.infra.viewcontroller.root

import at.torvaria.infra.settle
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.UserRepository
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer

/**
 * Synchronize from the drawer: a logged-in user with a pending protocol, collection and roadblock opens the
 * sync dialog and continues; what went up leaves the pending lists, a failed upload keeps it there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
class SynchronizeTest {
    /**
     * Getters re-read the application and its injected repositories, since every test gets a new
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val protocols get() = (app as KodeinAware).kodein.instance<ProtocolRepository>()
    private val roadblocks get() = (app as KodeinAware).kodein.instance<RoadblockRepository>()

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    /** A fresh server for the next test's application, also after the error test stopped this one. */
    @After
    fun restartServer() {
        AppStartTest.server.stop()
        AppStartTest.server = StubServer.start(0)
    }

    @Test
    fun continueInTheSyncDialogSendsThePendingItems() {
        val root = loggedInWithPendingItems()
        continueSync(root)

        val state = AppStartTest.server.state()
        // Both protocols arrive, the standalone one and the one inside the collection. Their names
        // are compared as a set, so order does not matter.
        assertEquals(setOf("Weg frei", "defekt"), state.getAsJsonArray("protocols").map { it.asJsonObject["name"].asString }.toSet())
        assertEquals(1, state.getAsJsonArray("protocolCollections").size())
        // The roadblock reaches the server as the single feature of the closures collection, with
        // its name under properties.
        assertEquals("Murenabgang", state.getAsJsonObject("closures").getAsJsonArray("features").single()
            .asJsonObject.getAsJsonObject("properties")["name"].asString)
        // The view model's pending lists are empty once the upload has succeeded.
        assertTrue(root.viewModel.getNewProtocols().isEmpty())
        assertTrue(root.viewModel.getNewProtocolCollections().isEmpty())
        assertTrue(root.viewModel.getNewRoadblocks().isEmpty())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun aServerThatIsGoneShowsTheErrorAndKeepsThemPending() {
        val root = loggedInWithPendingItems()
        // The server is stopped after the login but before continue, so only the synchronization
        // and what follows it fail.
        AppStartTest.server.stop()
        continueSync(root)

        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        val message = shadowOf(alert).message.toString()
        // The alert's message combines the general error text with the refresh-data error.
        assertTrue(message.contains(app.getString(R.string.generalErrorInfo)))
        assertTrue(message.contains(app.getString(R.string.refreshDataError)))
        // The counts match what loggedInWithPendingItems seeded: two protocols, one collection and
        // one roadblock.
        assertEquals(2, root.viewModel.getNewProtocols().size)
        assertEquals(1, root.viewModel.getNewProtocolCollections().size)
        assertEquals(1, root.viewModel.getNewRoadblocks().size)
    }

    private fun loggedInWithPendingItems(): RootActivity {
        (app as KodeinAware).kodein.instance<String>("basePath")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The Wi-Fi transport is set before the root screen is built, so the start and the sync
        // both see it.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })

        protocols.saveOrUpdateProtocol(Protocol("ok", position = Position(47.1, 11.2), title = "Weg frei"))
        val inCollection = Protocol("defekt", position = Position(47.2, 11.3), title = "defekt")
        // This protocol is saved before the collection, which lists it by its id.
        protocols.saveOrUpdateProtocol(inCollection)
        protocols.saveOrUpdateProtocolCollection(ProtocolCollection(-1, workflowStatus = ProtocolCollection.WORFKLOW_STATUS_NEW,
            protocolIds = arrayListOf(inCollection.id), positions = arrayListOf(Position(47.2, 11.3), Position(47.3, 11.4))))
        roadblocks.saveOrUpdateRoadblock(Roadblock(name = "Murenabgang", path = listOf(Position(47.0, 11.0), Position(47.01, 11.02))))

        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        // The helper waits for both the user and the end of launched work, so the drawer entries
        // are in place when continueSync runs.
        settle { root.user != null && root.done() }
        assertNotNull(root.user)
        return root
    }

    /** Opens the sync dialog from the drawer, checks it lists the pending items and taps continue. */
    private fun continueSync(root: RootActivity) {
        root.binding.navView.menu.performIdentifierAction(R.id.nav_synchronize, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The looper is idled before the views are read, so everything posted when the dialog
        // showed has run.
        shadowOf(Looper.getMainLooper()).idle()
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        // The title must be laid out with a width between 1 and the dialog's decor width. A title
        // measured to zero or wider than the dialog fails here.
        assertTrue(title.isShown && title.width in 1..dialog.window!!.decorView.width)
        val collections = dialog.findViewById<TextView>(R.id.tv_protocolcollection)
        assertEquals(View.VISIBLE, collections.visibility)
        // Each line starts with its count followed by a space. For example, one collection gives
        // "1 " and two protocols give "2 ".
        assertTrue(collections.text.startsWith("1 "))
        assertTrue(dialog.findViewById<TextView>(R.id.tv_protocol).text.startsWith("2 "))
        assertTrue(dialog.findViewById<TextView>(R.id.tv_roadblock).text.startsWith("1 "))
        dialog.findViewById<View>(R.id.button_positive).performClick()
        // The synchronization and the reload after it run in the two scopes, so waiting for no
        // children waits for both.
        settle { root.done() }
    }

    /** What the root screen launched (the start's login, a synchronization and the reload after it) has finished. */
    private fun RootActivity.done() = listOf(lifecycleScope, viewModel.viewModelScope).all { it.coroutineContext[Job]!!.children.none() }
}
