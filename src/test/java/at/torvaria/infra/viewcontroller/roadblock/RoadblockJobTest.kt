/*
 * Runs one whole roadblock job in the app wired by AppStartApplication, with a test server. It
 * logs in through preferences and RootActivity, then builds the editor and opens
 * RoadblockMapActivity from the intent the editor started. Long presses go to its
 * ServiceObjectMapView, and the map's result is handed back to the editor before saving. The
 * roadblock is then read from the roadblock list fragment, and reopened to check the weekend flag.
 * It is uploaded through RoadblockRepository on an IO coroutine while the test thread keeps
 * settling the main looper. The server's recorded state shows what arrived. Conscrypt mode is off,
 * so Robolectric does not install Conscrypt as the security provider.
 */
package at.torvaria.infra.viewcontroller.roadblock

import at.torvaria.infra.settle
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.dao.util.ListType
import at.torvaria.infra.repository.RoadblockRepository
import at.torvaria.infra.repository.RoadblockUploadListener
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.map.ServiceObjectMapView
import at.torvaria.infra.viewcontroller.protocol.ProtocolListActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import com.mapbox.mapboxsdk.geometry.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowAlertDialog

/**
 * A logged-in user creates a roadblock as the map's "+" starts the editor: draws its line by long
 * presses (each new point routed by the directions service, whose stand-in the test run's hosts file leads
 * to; a line over 10 km is refused), saves it, finds it in the list of unsent roadblocks and uploads it to the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class RoadblockJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // stopServer later stops whatever AppStartTest.server holds after this call.
            AppStartTest.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    @Test
    fun aRoadblockDrawnOnTheMapIsSavedListedAndUploaded() {
        val app = RuntimeEnvironment.getApplication()
        (app as KodeinAware).kodein.instance<String>("basePath")
        // commit writes synchronously, so the credentials are stored before RootActivity reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        // Only the lifecycle is run here; readiness is judged by the task DAO below rather than by
        // the activity.
        Robolectric.buildActivity(RootActivity::class.java).setup()
        // the login is done once it has loaded the tasks, its last step
        settle { app.kodein.instance<ContwiseTaskDao>().findAll().isNotEmpty() }

        // the map's "+" → "Wegsperre erstellen"
        val editor = Robolectric.buildActivity(RoadblockActivity::class.java, Intent(app, RoadblockActivity::class.java)).setup().get()
        editor.binding.containerRoadblock.formTitleText.setText("Steinschlag")
        // The weekend flag set here is checked again after reopening and in the uploaded
        // properties.
        editor.binding.containerRoadblock.openWeekendCheckbox.isChecked = true
        editor.binding.containerRoadblock.btnOpenMapRoadblock.performClick()
        // This intent is used both to build the map and to route the map's result back to the
        // editor.
        val mapIntent = shadowOf(editor).nextStartedActivityForResult.intent

        // Built from the editor's intent, the map starts in draw-line mode, as asserted next.
        val map = Robolectric.buildActivity(RoadblockMapActivity::class.java, mapIntent).setup().get()
        val mapView = map.findViewById<ServiceObjectMapView>(R.id.mapView)!!
        assertTrue(mapView.isDrawLine)
        mapView.onMapLongClick(LatLng(47.0, 11.0))
        mapView.onMapLongClick(LatLng(47.01, 11.0))
        // The first press adds one point; the second is routed and its three-point answer
        // appended, 1 + 3 = 4.
        settle { mapView.lineLayerLocationList.size == 4 }
        mapView.onMapLongClick(LatLng(47.02, 11.01))
        // The third press adds three more, for 7, with the joint 47.01 appearing twice.
        settle { mapView.lineLayerLocationList.size == 7 }
        // each answer's route (from, its midpoint, to) is appended
        assertEquals(listOf(47.0, 47.0, 47.005, 47.01, 47.01, 47.015, 47.02), mapView.lineLayerLocationList.map { Math.round(it.lat * 1000) / 1000.0 })
        // about 11 km further: refused
        mapView.onMapLongClick(LatLng(47.12, 11.01))
        // Waits until the latest alert dialog carries errorHintLineToLong; the safe calls keep the
        // condition false while no dialog or message exists yet.
        settle { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == app.getString(R.string.errorHintLineToLong) }
        // The refused point adds nothing, so the line keeps 7 points.
        assertEquals(7, mapView.lineLayerLocationList.size)
        assertEquals(app.getString(R.string.errorHintLineToLong), shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message)

        map.findViewById<android.view.View>(R.id.saveBtn)!!.performClick()
        // The map's result code and intent are read from its shadow and then given to the editor,
        // as the platform would deliver them.
        val result = shadowOf(map)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(editor).receiveResult(mapIntent, result.resultCode, result.resultIntent)
        editor.binding.saveBtn.performClick()

        // The ListType.roadblock extra makes the list show its RoadblockFragment.
        val list = Robolectric.buildActivity(ProtocolListActivity::class.java,
            Intent(app, ProtocolListActivity::class.java).putExtra("ListType", ListType.roadblock)).setup().get()
        // Reads the adapter afresh on each call, so settle sees the entries once they are loaded.
        fun listed() = list.supportFragmentManager.fragments.filterIsInstance<ProtocolListActivity.RoadblockFragment>().single().adapter.roadblocks
        settle { listed().isNotEmpty() }
        val listed = listed()
        assertEquals(listOf("Steinschlag"), listed.map { it.name })
        // All 7 line points must be stored with the roadblock.
        assertEquals(7, listed.single().path.size)
        // opened again, the weekend switch is kept
        val reopened = Robolectric.buildActivity(RoadblockActivity::class.java,
            Intent(app, RoadblockActivity::class.java).putExtra("RoadblockId", listed.single().id)).setup().get()
        // The reopened screen loads asynchronously, so the wait is on the title before the
        // checkbox is read.
        settle { reopened.binding.containerRoadblock.formTitleText.text.toString() == "Steinschlag" }
        assertTrue(reopened.binding.containerRoadblock.openWeekendCheckbox.isChecked)

        val repository = app.kodein.instance<RoadblockRepository>()
        // the strategy answers on the main looper, which the test's thread drives
        val upload = CoroutineScope(Dispatchers.IO).async {
            // Progress callbacks are ignored; async(this) gives a Deferred, which is awaited
            // inside the IO coroutine.
            repository.uploadRoadblocks(listed.map { it.id }, object : RoadblockUploadListener {
                override fun progress(totalItems: Int, currentItem: Int) {}
            }).async(this).await()
        }
        // settle drives the main looper on this thread until the coroutine is done, so runBlocking
        // on the next line returns at once.
        settle { upload.isCompleted }
        assertTrue(runBlocking { upload.await() }.hasData())
        // single: the server must have recorded exactly one closure.
        val closure = AppStartTest.server.state().getAsJsonObject("closures").getAsJsonArray("features").single().asJsonObject
        assertEquals("Steinschlag", closure.getAsJsonObject("properties")["name"].asString)
        // All seven points must arrive as the geometry's coordinates.
        assertEquals(7, closure.getAsJsonObject("geometry").getAsJsonArray("coordinates").size())
        assertTrue(closure.getAsJsonObject("properties")["openWeekend"].asBoolean)
        // After a successful upload, the only roadblock is marked as uploaded.
        assertEquals(listOf(Roadblock.WORKFLOW_STATUS_UPLOADED), repository.findAllRoadblocks().map { it.workflowStatus })
    }
}
