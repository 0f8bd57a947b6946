/*
 * Drives the protocol, roadblock and collection lists end to end under Robolectric, against a test
 * server started once for the whole class. Each test first logs in. It stores credentials in the
 * default shared preferences, builds RootActivity and waits through settle until startsLoginLoaded
 * holds. It then seeds rows through repositories taken from the application's Kodein container.
 * openList fires a drawer item, builds ProtocolListActivity from the intent the root started, and
 * lays out its RecyclerView so that rows can be clicked. The checks read started intents, alert
 * dialogs and repository contents, and each waits through settle first, because the screens react
 * on the main looper.
 */
package at.torvaria.infra.viewcontroller.protocol

import at.torvaria.infra.settle
import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.startsLoginLoaded
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.root.RootActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import stublocation.ShadowFusedLocationProviderClient
import stubserver.StubServer
import java.util.Date

/**
 * The lists of unsent items as the drawer opens them: protocols newest first, a tap opens one, create
 * opens the editor at the device's position, select all and delete; collections open their protocols
 * and their detail, which shows the figures and never the text "null".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class, shadows = [ShadowFusedLocationProviderClient::class])
class ProtocolListsJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // Started once for the class with argument 0; the instance is kept on
            // AppStartTest.server, so stopServer stops the same one after the last test.
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    /**
     * A getter, so each use reads the application Robolectric set up for the test now running
     * rather than one captured when the class was built.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter: the repository is looked up in the running application's Kodein container on
     * every access.
     */
    private val protocols get() = (app as KodeinAware).kodein.instance<ProtocolRepository>()

    /**
     * Logs in and returns the root activity only after settle has seen startsLoginLoaded return
     * true, so data seeded afterwards is not raced by the login.
     */
    private fun loggedInRoot(): RootActivity {
        (app as KodeinAware).kodein.instance<String>("basePath")
        // commit writes synchronously, so the user name and password are in place before
        // RootActivity is built and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        return Robolectric.buildActivity(RootActivity::class.java).setup().get().also { settle { startsLoginLoaded() } }
    }

    /** Opens the drawer entry's list and lays out its recycler view. */
    private fun openList(root: RootActivity, item: Int): Pair<ProtocolListActivity, RecyclerView> {
        // performIdentifierAction runs the drawer item as if tapped; the root then starts the
        // list, which is taken from its shadow on the next line.
        root.binding.navView.menu.performIdentifierAction(item, 0)
        // Building from the started intent keeps its extras, so the list shows the kind of entries
        // the menu item chose.
        val list = Robolectric.buildActivity(ProtocolListActivity::class.java, shadowOf(root).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // More than one item is needed because position 0 is the header row holding the select-all
        // box, and the first entry sits at position 1.
        settle { (rows.adapter?.itemCount ?: 0) > 1 }
        // Without measure and layout the recycler creates no view holders, and
        // findViewHolderForAdapterPosition returns null; 4000 pixels of height leaves room for
        // every row of these short lists.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 4000)
        return list to rows
    }

    @Test
    fun protocolsAreListedNewestFirstOpenedCreatedAndDeleted() {
        val root = loggedInRoot()
        // Edit dates 1000 and 2000 ms: "neuer" is saved second but has the later date, so it must
        // be listed first.
        listOf("älter" to 1_000L, "neuer" to 2_000L).forEach { (title, time) ->
            protocols.saveOrUpdateProtocol(Protocol("ok", title = title, editDate = Date(time)))
        }
        // reset clears locations delivered in earlier tests; the next request is answered with
        // 47.2, 11.4, which the create button passes on to the editor.
        ShadowFusedLocationProviderClient.reset()
        ShadowFusedLocationProviderClient.deliver(Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.2; longitude = 11.4 })
        // Granted beforehand so that asking for the position raises no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        val (list, rows) = openList(root, R.id.nav_protocol_list)
        // single fails if the activity holds no ProtocolFragment or more than one.
        val fragment = list.supportFragmentManager.fragments.filterIsInstance<ProtocolListActivity.ProtocolFragment>().single()
        assertEquals(listOf("neuer", "älter"), fragment.adapter.protocols.map { it.title })

        // Position 1 is the first data row, "neuer", so the started intent must carry
        // adapter.protocols.first().id.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.editBtn).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(ProtocolActivity::class.java.name, opened.component!!.className)
        // Default -1 makes a missing extra fail the comparison.
        assertEquals(fragment.adapter.protocols.first().id, opened.getIntExtra("ProtocolId", -1))

        list.findViewById<View>(R.id.button_create).performClick()
        // The editor starts some time after the click, so the test waits for the start to appear
        // before taking it.
        settle { shadowOf(list).peekNextStartedActivityForResult() != null }
        val created = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(ProtocolActivity::class.java.name, created.component!!.className)
        // Delta 0.0: the delivered latitude must reach the editor unchanged.
        assertEquals(47.2, created.getParcelableExtra<Location>("Location")!!.latitude, 0.0)

        // Checking the header's select-all box selects every protocol, so the delete below must
        // remove both.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkBox_selectAll).isChecked = true
        // Delete only asks; the positive button of the latest alert dialog confirms it.
        list.findViewById<View>(R.id.button_delete).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for both the emptied repository and the visible empty card, because the list
        // refreshes after the deletion itself.
        settle { protocols.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW).isEmpty() && list.findViewById<View>(R.id.card_emptyview).visibility == View.VISIBLE }
        assertTrue(protocols.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW).isEmpty())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.card_emptyview).visibility)
    }

    @Test
    fun aRoadblockUncheckedAfterSelectAllIsKeptWhenTheOthersAreDeleted() {
        val root = loggedInRoot()
        val roadblocks = (app as KodeinAware).kodein.instance<RoadblockRepository>()
        // Brücke has the later date, so it is listed at position 1 and Forstweg at position 2.
        listOf("Forstweg" to 1_000L, "Brücke" to 2_000L).forEach { (name, time) ->
            roadblocks.saveOrUpdateRoadblock(Roadblock(name = name, editDate = Date(time)))
        }
        val (list, rows) = openList(root, R.id.nav_roadblock_list)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkBox_selectAll).isChecked = true
        // select all binds the rows again, with their boxes checked
        shadowOf(Looper.getMainLooper()).idle()
        // A fresh layout, after select all has rebound the rows, so the holder unchecked next
        // shows the current binding.
        rows.layout(0, 0, 1000, 4000)
        // Position 2 is Forstweg; unchecking it must drop it from the selection even though select
        // all had added it.
        rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<CheckBox>(R.id.roadblockSelectedChkBox).isChecked = false
        list.findViewById<View>(R.id.button_delete).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until fewer than two new roadblocks remain; the assertion then requires exactly
        // Forstweg to be left.
        settle { roadblocks.findRoadblockWithStatus(Roadblock.WORKFLOW_STATUS_NEW).size < 2 }
        assertEquals(listOf("Forstweg"), roadblocks.findRoadblockWithStatus(Roadblock.WORKFLOW_STATUS_NEW).map { it.name })
    }

    @Test
    fun aCollectionOpensItsProtocolsAndItsDetailWithoutNull() {
        val root = loggedInRoot()
        val inCollection = Protocol("ok", title = "Brücke")
        protocols.saveOrUpdateProtocol(inCollection)
        // Two positions 0.01 degrees of latitude apart; the expected length text below is built
        // from this collection's trackLength.
        val collection = ProtocolCollection(-1, workflowStatus = ProtocolCollection.WORFKLOW_STATUS_NEW, endDate = Date(),
            protocolIds = arrayListOf(inCollection.id), positions = arrayListOf(Position(47.0, 11.0), Position(47.01, 11.0)))
        protocols.saveOrUpdateProtocolCollection(collection)

        val (list, rows) = openList(root, R.id.nav_protocolCollection_list)
        // Position 1 is the collection's row, below the header.
        val row = rows.findViewHolderForAdapterPosition(1)!!.itemView

        row.findViewById<View>(R.id.button_protocol_list).performClick()
        // Built from the intent the row's button started, so the result screen lists this
        // collection's protocols.
        val result = Robolectric.buildActivity(ProtocolListResultActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val resultRows = result.findViewById<RecyclerView>(R.id.recyclerView)
        settle { (resultRows.adapter?.itemCount ?: 0) > 1 }
        resultRows.measure(0, 0)
        resultRows.layout(0, 0, 1000, 4000)
        // Position 1 is the collection's only protocol, and its edit button must open that
        // protocol by id.
        resultRows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.editBtn).performClick()
        assertEquals(inCollection.id, shadowOf(result).nextStartedActivity.getIntExtra("ProtocolId", -1))

        row.findViewById<View>(R.id.button_info).performClick()
        val detail = Robolectric.buildActivity(ProtocolCollectionActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // A local function that reads both text views again on every call, so settle sees the
        // values once the detail screen has filled them.
        fun texts() = listOf(R.id.protocolCollectionNoOfProtocolsTxt, R.id.protocolCollectionLengthOfTrackTxt)
            .map { detail.findViewById<android.widget.TextView>(it).text.toString() }
        // Expected text: lengthKm formatted with trackLength / 1000. Matching it, and "1" for the
        // protocol count, rules out the text "null".
        val length = app.getString(R.string.lengthKm, collection.trackLength / 1000)
        settle { texts() == listOf("1", length) }
        assertEquals("1", texts()[0])
        assertEquals(length, texts()[1])
        // Saving with the comment field untouched must store an empty comment.
        detail.findViewById<View>(R.id.saveBtn).performClick()
        assertEquals("", protocols.findProtocolCollectionById(collection.id)!!.comment)

        // "create" in the collections list asks the map to start recording
        list.findViewById<View>(R.id.button_create).performClick()
        // The flag the create button sets in preferences; the list finishing afterwards hands
        // control back.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(UserRepository.PREF_TOGGLE_PROTOCOLCOLLECTION, false))
        assertTrue(list.isFinishing)
    }
}
