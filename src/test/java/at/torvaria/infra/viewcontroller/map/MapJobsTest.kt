/*
 * Tests the map page of RootActivity after a stored-credential login against a server this class
 * starts on a free port. loggedIn writes the credentials and layer settings, starts RootActivity,
 * waits for the startup login, shows the map and polls until markers are drawn. settle pumps the
 * main looper in 100 ms steps, and current() re-reads map and style after every change because a
 * new base layer brings a new Style object. tap moves the camera and calls the map view's
 * onMapClick. started() pops the next intent the activity started, so each check consumes exactly
 * one start.
 */
package at.torvaria.infra.viewcontroller.map

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import at.torvaria.baselibrary.dao.model.resource.MapLayerConfig
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.startsLoginLoaded
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.infra.viewcontroller.roadblock.RoadblockActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.search.ServiceSearchActivity
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity
import at.torvaria.infra.viewcontroller.task.TaskActivity
import at.torvaria.infra.viewcontroller.task.TaskListActivity
import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.model.LoadingStatus
import at.torvaria.library.storehouse.model.LocalStorageResponse
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.RasterSource
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * The map page of RootActivity after anna logged in (mandator 7 of the stand-in server), drawn into the
 * renderer's stand-in: what the sources hold, what a tap, the "+" menu and the buttons start, the base
 * layer and the camera kept.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
class MapJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 lets the system pick a free port. The server is stored in
            // AppStartTest.server, the field the shared helpers and stopServer use.
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * root is reassigned by tests that restart the activity, so map below is a getter that always
     * follows the current controller.
     */
    private lateinit var root: ActivityController<RootActivity>
    private val map get() = root.get().mapFragment
    private lateinit var mapboxMap: MapboxMap
    private lateinit var style: Style

    /** Lets the app work about 6 s, or with [until] till it holds (at most 30 s, for loaded machines). */
    private fun settle(until: (() -> Boolean)? = null) {
        // 60 steps of 100 ms give about 6 s without a condition; with one, up to 300 steps give 30
        // s.
        repeat(if (until == null) 60 else 300) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked after each idle, so it sees the state just produced.
            if (until?.invoke() == true) return
            Thread.sleep(100)
        }
        // A final idle runs after a timeout too. settle never fails by itself; the caller's
        // assertions report the timeout.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The map and style the map page shows now. */
    private fun current() = map.binding.mapView.getMapAndStyleAsync { m, s -> mapboxMap = m; style = s }

    /**
     * Calling current() first means the source is looked up in the style shown now, not in one
     * replaced by a layer change.
     */
    private fun features(sourceId: String): List<Feature> {
        current()
        // as? and the null checks give an empty list when the source does not exist yet, so settle
        // conditions can poll before the layers are set up.
        return (style.getSource(sourceId) as? GeoJsonSource)?.featureCollection?.features() ?: emptyList()
    }

    private fun ids(sourceId: String) = features(sourceId).map { it.getNumberProperty("id").toInt() }.sorted()

    /** Anna logs in as RootActivity does it at its first start; the map page is shown once it is drawn. */
    private fun loggedIn(ways: Boolean = false, tasks: Boolean = false): RootActivity {
        (app as KodeinAware).kodein.instance<String>("basePath")
        // commit() writes synchronously, so the activity built next reads these values.
        prefs.edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .putBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, ways)
            .putBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, tasks)
            .commit()
        root = Robolectric.buildActivity(RootActivity::class.java).setup()
        // startsLoginLoaded is a shared helper that tells when the startup login has finished.
        settle { startsLoginLoaded() }
        root.get().showMap()
        // The page counts as ready once markers exist and the progress bar is gone; the marker
        // check alone could pass while loading still runs.
        settle { ids("clustered-marker").isNotEmpty() && map.binding.progressBar.visibility == View.GONE }
        return root.get()
    }

    /**
     * The camera move decides whether close points render as a cluster or alone when onMapClick
     * resolves the tap.
     */
    private fun tap(lat: Double, lng: Double, zoom: Double) {
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom))
        map.binding.mapView.onMapClick(LatLng(lat, lng))
    }

    /**
     * nextStartedActivity removes the intent, so a second call returns the start after it.
     */
    private fun started(): Intent = shadowOf(root.get()).nextStartedActivity

    /**
     * component!! fails on an implicit intent, so this is only used where an explicit target is
     * expected.
     */
    private fun Intent.startsClass() = component!!.className

    @Test
    fun afterLoginTheMapShowsObjectsPolygonsAndWithTheSettingsWaysAndOpenTasksZoomingOnce() {
        // By default ways and tasks are switched off.
        loggedIn()
        // Only the two point objects are in the clustered source.
        assertEquals(listOf(101, 102), ids("clustered-marker"))
        assertTrue(features("clustered-marker").all { style.getImage(it.getStringProperty("infra-icon-image")) != null })
        // Object 105 is the polygon.
        assertEquals(listOf(105), ids("polygone"))
        assertEquals(emptyList<Int>(), ids("polyline"))
        assertEquals(emptyList<Int>(), ids("tasks"))
        assertEquals(View.GONE, map.binding.progressBar.visibility)
        // zoomed onto them after the new login
        assertEquals(47.27, mapboxMap.cameraPosition.target!!.latitude, 0.02)
        // The camera was moved onto the objects after this first login; a tolerance of 0.02
        // degrees allows for the fit.
        assertEquals(11.4, mapboxMap.cameraPosition.target!!.longitude, 0.02)

        // Moving the camera away makes a second automatic zoom visible as a change of target.
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(47.0, 11.0), 9.0))
        prefs.edit().putBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, true).putBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, true).commit()
        // Preferences are read again on resume, so pause and resume apply the new settings.
        root.pause().resume()
        settle { ids("polyline").isNotEmpty() && ids("tasks").isNotEmpty() }
        // The ways 103 and 104 appear once ways are switched on.
        assertEquals(listOf(103, 104), ids("polyline"))
        // open and in-progress tasks, not the finished one
        assertEquals(listOf(201, 202, 204), ids("tasks"))
        // no second zoom
        assertEquals(47.0, mapboxMap.cameraPosition.target!!.latitude, 1e-9)
    }

    @Test
    fun theBaseLayerChosenInTheDrawerIsShownWithTheObjectsAndKept() {
        loggedIn()
        // Opens the layer dialog from the drawer, picks the row at index, confirms with the
        // positive button, lets the app work, then re-reads the style the choice may have
        // replaced.
        fun choose(index: Int) {
            root.get().binding.navView.menu.performIdentifierAction(R.id.nav_map_layer, 0)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.listView.performItemClick(null, index, index.toLong())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            settle()
            current()
        }
        // default, ortho, then the master config's layers: "Sommerkarte" is a raster layer
        choose(2)
        // A raster layer from the config is added as a source with this fixed id.
        val raster = style.getSource("map-custom-map") as RasterSource
        // The tile URL template keeps its {z}/{x}/{y} placeholders for the renderer to fill.
        assertEquals(listOf("https://tiles.example/summer/{z}/{x}/{y}.png"), raster.tileSet.tiles)
        // under the objects' layers
        val layerIds = style.layers.map { it.id }
        // The raster's layer index must be at least 0 and below the polygon fill's index, so the
        // base map is drawn under the objects.
        assertTrue(layerIds.indexOf("map-custom-map") in 0 until layerIds.indexOf("polygone-fill"))
        // Switching the base layer keeps the objects.
        assertEquals(listOf(101, 102), ids("clustered-marker"))

        // Ortho is a whole style of its own: the style URI changes and the custom raster source is
        // gone.
        choose(1)
        assertEquals(app.getString(R.string.orthoStyleUrl), style.uri)
        assertNull(style.getSource("map-custom-map"))
        // The objects are redrawn on the new style only after loading, hence the wait.
        settle { ids("clustered-marker").isNotEmpty() }
        assertEquals(listOf(101, 102), ids("clustered-marker"))

        // a vector layer of the master config brings its own style; a second config is the nomenclature
        val summer = MapLayerConfig("summer", "Sommerkarte", 8, 18, "png", folderName = "summer")
        // A vector layer loads the style its config names instead of adding a raster source.
        map.setMapLayer(listOf(summer.copy(type = MapLayerConfig.TYPE_VECTOR, styleUrl = "https://maps.example/styles/summer.json")))
        current()
        assertEquals("https://maps.example/styles/summer.json", style.uri)
        // With two configs the second one's folder feeds the nomenclature raster source.
        map.setMapLayer(listOf(summer, summer.copy(folderName = "names")))
        assertEquals(listOf("https://tiles.example/names/{z}/{x}/{y}.png"),
            (style.getSource("custom-nomenklatur") as RasterSource).tileSet.tiles)

        // the choice is kept: the next start shows ortho
        root.pause().stop().destroy()
        // After the restart the stored index and the ortho style are both expected back.
        root = Robolectric.buildActivity(RootActivity::class.java).setup()
        settle { ids("clustered-marker").isNotEmpty() }
        // The stored index 1 is the ortho entry chosen last.
        assertEquals(1, prefs.getInt(UserRepository.PEEF_SELECTED_MAP_LAYER, 0))
        assertEquals(app.getString(R.string.orthoStyleUrl), style.uri)
    }

    @Test
    fun aTapOnAnObjectWayPolygonTaskOrClusterStartsItsScreen() {
        loggedIn()
        // an object: its popup creates a protocol or a task (protocol editor without task templates) or shows it
        tap(47.2655, 11.4012, 18.0)
        // The tapped point is object 102; its popup menu stays open for the three actions below.
        val popup = map.objectPopupMenu!!.menu
        popup.performIdentifierAction(R.id.menu_create_protocol, 0)
        started().let {
            assertEquals(ProtocolActivity::class.java.name, it.startsClass())
            // The object's id goes into "ServiceObjectId".
            assertEquals(102, it.getIntExtra("ServiceObjectId", -1))
            // Creating a protocol sends no NewTask extra, while creating a task sends it as true.
            assertFalse(it.hasExtra("NewTask"))
        }
        popup.performIdentifierAction(R.id.menu_create_task, 0)
        started().let {
            assertEquals(ProtocolActivity::class.java.name, it.startsClass())
            assertEquals(102, it.getIntExtra("ServiceObjectId", -1))
            assertTrue(it.getBooleanExtra("NewTask", false))
        }
        // with task templates the web form opens
        map.mandator = map.mandator!!.copy(taskTemplatesEnabled = true)
        // The mandator is changed only in the map page's copy, and the same popup is reused.
        popup.performIdentifierAction(R.id.menu_create_task, 0)
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.startsClass())
            val jwt = prefs.getString(UserRepository.PREF_KEY_JWT, null)!!
            // The web form URL is built from the server's base URL, followed by the JWT and an API
            // key as query parameters.
            assertTrue(it.getStringExtra("HtmlContent")!!.startsWith("${AppStartTest.server.baseUrl()}web/taskmanagement/task/new?jwt=$jwt&apiKey=mk-7-3f9a2c"))
        }
        // the polygon
        tap(47.283, 11.415, 18.0)
        // The tap is inside polygon 105; its info action opens the object screen.
        map.objectPopupMenu!!.menu.performIdentifierAction(R.id.menu_info, 0)
        started().let {
            assertEquals(ServiceObjectActivity::class.java.name, it.startsClass())
            assertEquals(105, it.getIntExtra("ServiceObjectId", -1))
        }
        // both points in one cluster: the search with their ids
        tap(47.26775, 11.3981, 11.0)
        // At zoom 11 points 101 and 102 form one cluster. The tap lands between them and starts
        // the search with both ids.
        started().let {
            assertEquals(ServiceSearchActivity::class.java.name, it.startsClass())
            assertEquals("android.intent.action.SEARCH", it.action)
            assertEquals(listOf(101, 102), it.getIntegerArrayListExtra("ServiceObjectIdsFromCluster")!!.sorted())
        }

        prefs.edit().putBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, true).putBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, true).commit()
        // Pause and resume pick up the switched-on ways and tasks.
        root.pause().resume()
        settle { ids("polyline").isNotEmpty() && ids("tasks").isNotEmpty() }
        // a way
        tap(47.261, 11.39, 18.0)
        map.objectPopupMenu!!.menu.performIdentifierAction(R.id.menu_info, 0)
        // Way 104 is under this tap.
        assertEquals(104, started().getIntExtra("ServiceObjectId", -1))
        // Task screens take the local id, not the server's id, so the local id is looked up per
        // server id from the feature properties.
        val localIds = features("tasks").associate { it.getNumberProperty("id").toInt() to it.getNumberProperty("localId").toInt() }
        // a simple task opens natively, another one its web edit page
        tap(47.259, 11.388, 18.0)
        // Task 204 opens in the native task screen.
        map.taskPopupMenu!!.menu.performIdentifierAction(R.id.menu_info, 0)
        started().let {
            assertEquals(TaskActivity::class.java.name, it.startsClass())
            // TaskActivity receives the local id of task 204.
            assertEquals(localIds[204], it.getIntExtra("TaskId", -1))
        }
        tap(47.2725, 11.399, 18.0)
        // Task 202 opens its web edit page, whose URL carries the server id 202 rather than the
        // local one.
        map.taskPopupMenu!!.menu.performIdentifierAction(R.id.menu_info, 0)
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.startsClass())
            assertTrue(it.getStringExtra("HtmlContent")!!.startsWith("${AppStartTest.server.baseUrl()}web/taskmanagement/task/edit/202?jwt="))
        }
        // a cluster of tasks: the task list with their ids
        tap(47.27125, 11.397, 12.0)
        // At zoom 12 tasks 201 and 202 cluster, and the task list gets both local ids.
        started().let {
            assertEquals(TaskListActivity::class.java.name, it.startsClass())
            assertEquals(listOf(localIds[201], localIds[202]).sortedBy { it }, it.getIntegerArrayListExtra("TaskIds")!!.sorted())
        }
    }

    @Test
    fun thePlusMenuShowsTheMandatorsItemsAndTheButtonsUseTheLocation() {
        // Location permissions are granted before the map page starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        loggedIn()
        // A fresh timestamp gives the simulated fix the current time.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.27; longitude = 11.39; time = System.currentTimeMillis() }
        // The simulated fix is what the protocol, task and search screens receive as "Location".
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
        settle()

        map.binding.imageButtomPlus.performClick()
        val plus = map.popupMenu!!.menu
        // The order of this list matches both lists of visibility flags below.
        val items = listOf(R.id.menu_create_protocol, R.id.menu_create_roadblock, R.id.menu_start_tracking, R.id.menu_create_task)
        assertEquals(listOf(true, true, true, true), items.map { plus.findItem(it).isVisible })
        plus.performIdentifierAction(R.id.menu_create_protocol, 0)
        started().let {
            assertEquals(ProtocolActivity::class.java.name, it.startsClass())
            // The latitude passed on is the simulated fix's.
            assertEquals(47.27, it.getParcelableExtra<Location>("Location")!!.latitude, 1e-9)
        }
        plus.performIdentifierAction(R.id.menu_create_roadblock, 0)
        assertEquals(RoadblockActivity::class.java.name, started().startsClass())
        plus.performIdentifierAction(R.id.menu_create_task, 0)
        started().let {
            assertTrue(it.getBooleanExtra("NewTask", false))
            assertNotNull(it.getParcelableExtra<Location>("Location"))
        }

        // a mandator without collections, roadblocks and tasks: only "create protocol" is left
        val off = map.mandator!!.copy(protocolCollectionEnabled = false, trackmanagementClosure = false, taskManagementEnabled = false)
        // The handler is called directly with a successful response built from the changed
        // mandator, so the page applies it without a server round trip.
        MandatorResponseHandler(ResponseListener.Success(LocalStorageResponse(off, loadingStatus = LoadingStatus.SUCCESS),
            map.viewModel.trackmanagementRepository.getMandator("")), map).invoke(map.binding.root)
        // The menu is opened again to see the flags from the changed mandator.
        map.binding.imageButtomPlus.performClick()
        // With collections, roadblocks and tasks off, only "create protocol" stays visible.
        assertEquals(listOf(true, false, false, false), items.map { map.popupMenu!!.menu.findItem(it).isVisible })

        map.binding.imageButtomSearch.performClick()
        started().let {
            assertEquals(ServiceSearchActivity::class.java.name, it.startsClass())
            // The search is started with the "ActionNearLocation" action and the current fix.
            assertEquals("ActionNearLocation", it.action)
            assertEquals(11.39, it.getParcelableExtra<Location>("Location")!!.longitude, 1e-9)
        }

        // the locate button cycles the location component: normal, gps (following), compass (following), normal
        val component = map.binding.mapView.getLocationComponent()!!
        // Three clicks, recording render mode and camera mode after each one.
        val modes = (1..3).map {
            // The button named imageButtomMapLayer is the one that steps through the location
            // modes.
            map.binding.imageButtomMapLayer.performClick()
            component.renderMode to component.cameraMode
        }
        // Starting from normal, the clicks step through gps (following), compass (following) and
        // back to normal with no tracking.
        assertEquals(listOf(RenderMode.GPS to CameraMode.TRACKING, RenderMode.COMPASS to CameraMode.TRACKING,
            RenderMode.NORMAL to CameraMode.NONE), modes)
    }

    @Test
    fun theCameraIsKeptForTheNextStart() {
        loggedIn()
        // This camera position is the one expected back after the restart.
        mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(47.25, 11.35), 15.0))
        // Destroying the activity is the end of the session in which the camera is kept.
        root.pause().stop().destroy()

        root = Robolectric.buildActivity(RootActivity::class.java).setup()
        // The new start does not go through loggedIn; showMap is called directly, and the stored
        // login is used again.
        root.get().showMap()
        settle { ids("clustered-marker").isNotEmpty() }
        // The camera comes back exactly, with no zoom onto the objects.
        assertEquals(47.25, mapboxMap.cameraPosition.target!!.latitude, 1e-9)
        assertEquals(11.35, mapboxMap.cameraPosition.target!!.longitude, 1e-9)
        assertEquals(15.0, mapboxMap.cameraPosition.zoom, 1e-9)
    }
}
