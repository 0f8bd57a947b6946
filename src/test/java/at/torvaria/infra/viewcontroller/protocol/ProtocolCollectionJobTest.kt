/*
 * Runs the whole tracking flow in one Robolectric application. Stored credentials and granted
 * location permissions lead to a login, and the map fragment is opened from the navigation menu.
 * Each start from the plus menu is retried until both the background permission and the battery
 * exemption are in place. The location service is created by hand and registered for binding, so
 * the connector's bind reaches a real service; positions fed through the fused-location shadow
 * must then appear both in the repository line and in the map style. The second test puts a
 * running collection straight into the repository and checks that opening the map asks about it.
 */
package at.torvaria.infra.viewcontroller.protocol

import at.torvaria.infra.settle
import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.startsLoginLoaded
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.service.location.BackgroundLocationService
import at.torvaria.infra.service.location.BackgroundLocationServiceConnector
import at.torvaria.infra.viewcontroller.root.RootActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import stublocation.ShadowFusedLocationProviderClient
import stubserver.StubServer

/**
 * A logged-in user records a track: "+" → start on the map (background permission, GPS and battery
 * checked), the location service bound through its connector records the device's positions into Room
 * and onto the map, a protocol saved meanwhile joins it, the foreground notification shows while the
 * app is away, and finishing with a comment turns it into a new collection.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class, shadows = [ShadowFusedLocationProviderClient::class])
class ProtocolCollectionJobTest {
    /**
     * One server serves both tests of the class. It is kept in AppStartTest.server and stopped
     * after the last test.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the message of the newest alert dialog, or null when no dialog or no message exists,
     * so settle conditions can compare it without throwing.
     */
    private fun latestAlertMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Builds a GPS fix stamped with the current time. Only latitude differs between the fixes
     * delivered below, which lets the assertions compare latitudes alone.
     */
    private fun location(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
    }

    @Test
    fun aTrackIsRecordedWithItsProtocolAndFinishedWithAComment() {
        // The fused-location shadow is reset through its class before anything is delivered, so no
        // fixes or clients from another test remain.
        ShadowFusedLocationProviderClient.reset()
        val kodein = (app as KodeinAware).kodein
        kodein.instance<String>("basePath")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        // Only fine and coarse location are granted here. The background permission is withheld so
        // that the first start attempt is refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // GPS is reported as enabled, which leaves the background permission and battery
        // optimisation as the checks that still fail.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val protocols = kodein.instance<ProtocolRepository>()

        // the system's part: the service the connector starts and binds
        val connector = kodein.instance<BackgroundLocationServiceConnector>()
        // The intent is built from the connector's own fields: the activity class, the icon and
        // the resolved app name.
        val serviceIntent = Intent(app, BackgroundLocationService::class.java)
            .putExtra(BackgroundLocationService.EXTRA_ACTIVITY_CLASS, connector.activityLaunchClass)
            .putExtra(BackgroundLocationService.EXTRA_APP_ICON, connector.activityIcon)
            .putExtra(BackgroundLocationService.EXTRA_APP_NAME, app.getString(connector.activityName))
        val service = Robolectric.buildService(BackgroundLocationService::class.java, serviceIntent).create()
        // Robolectric hands this binder to any bindService call for the service's component, so
        // the connector binds to the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BackgroundLocationService::class.java), service.get().onBind(serviceIntent))

        val root = Robolectric.buildActivity(RootActivity::class.java).setup()
        settle { startsLoginLoaded() }
        root.get().binding.navView.menu.performIdentifierAction(R.id.nav_map, 0)
        // mapFragment is read after navigating, and settle then waits until the fragment is
        // resumed before its buttons are touched.
        val map = root.get().mapFragment
        settle { map.isResumed }

        // Each attempt clicks "+", picks the start entry of the popup menu and settles until the
        // given condition holds, so every attempt names the outcome it expects.
        fun startFromPlus(until: () -> Boolean) {
            map.binding.imageButtomPlus.performClick()
            map.popupMenu!!.menu.performIdentifierAction(R.id.menu_start_tracking, 0)
            settle(until)
        }
        // without the background permission: the settings dialog, nothing starts
        startFromPlus { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // No collection exists after the refused attempt, which shows that the dialog blocked the
        // start.
        assertNull(protocols.currentProtocolCollection.value)
        // battery optimisation still on: its dialog, nothing starts
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        startFromPlus { latestAlertMessage() == app.getString(R.string.batteryOptimizationModeInfo) }
        assertEquals(app.getString(R.string.batteryOptimizationModeInfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertNull(protocols.currentProtocolCollection.value)

        // With the app exempt from battery optimisation all checks pass, so this attempt settles
        // once a current collection exists.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        startFromPlus { protocols.currentProtocolCollection.value != null }
        // the connector started the service; the system now lists it as running
        assertEquals(BackgroundLocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            this.service = ComponentName(app, BackgroundLocationService::class.java)
        }))
        val running = protocols.currentProtocolCollection.value!!
        // The stored copy, looked up by id, also carries the running status, not only the
        // in-memory current value.
        assertEquals(ProtocolCollection.WORKFLOW_STATUS_RUNNING, protocols.findProtocolCollectionById(running.id)!!.workflowStatus)
        assertEquals(View.VISIBLE, map.binding.protocolCollectionInfo.visibility)

        ShadowFusedLocationProviderClient.deliver(location(47.0, 11.0))
        // Each fix is awaited separately. The line must reach one point before the second fix is
        // sent, so the latitudes arrive in order: 47.0, then 47.01.
        settle { protocols.getCurrentProtocolCollectionLine().size == 1 }
        ShadowFusedLocationProviderClient.deliver(location(47.01, 11.0))
        settle { protocols.getCurrentProtocolCollectionLine().size == 2 && map.binding.mapView.getProtocolCollectionLine()?.coordinates()?.size == 2 }
        assertEquals(listOf(47.0, 47.01), protocols.getCurrentProtocolCollectionLine().map { it.lat })
        assertEquals(2, map.binding.mapView.getProtocolCollectionLine()!!.coordinates().size)
        // The style is assigned inside the callback. drawnTrack must not run before the callback
        // fires, or reading the lateinit property throws.
        lateinit var style: Style
        map.binding.mapView.getMapAndStyleAsync { _, s -> style = s }
        // Reads the features of the live polyline source. A non-empty list means the track is
        // drawn, and an empty one means it has been cleared.
        fun drawnTrack() = (style.getSource("gs-livepoints-polyline") as GeoJsonSource).featureCollection.features()!!
        assertTrue(drawnTrack().isNotEmpty())

        // a protocol saved meanwhile joins the running collection
        val editor = Robolectric.buildActivity(ProtocolActivity::class.java, Intent(app, ProtocolActivity::class.java)).setup().get()
        editor.binding.containerContentProtocol.formTitleText.setText("Bank lose")
        editor.binding.saveBtn.performClick()
        // findProtocolsWithStatus(0) must yield exactly the one protocol just saved; single throws
        // if there are none or several.
        val saved = protocols.findProtocolsWithStatus(0).single()
        // The running collection's protocol ids now hold exactly the saved protocol's id.
        assertEquals(listOf(saved.id), protocols.currentProtocolCollection.value!!.protocolIds)

        // the app goes away: the service, still recording, runs in the foreground with its notification
        root.pause().stop()
        // After the activity stops, unbinding leaves the service only started, and it must then
        // hold a foreground notification.
        service.unbind()
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        // The activity is brought back, and the test waits for the map to resume before the stop
        // button is used.
        root.start().resume()
        settle { map.isResumed }

        map.binding.stopProtocolCollectionButton.performClick()
        // The finish dialog's view is an EditText. The text typed there becomes the collection's
        // comment when the positive button is clicked.
        val finish = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(finish).view as EditText).setText("Forstweg Nord")
        finish.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // All three conditions must hold at once: no current collection, an empty current line and
        // an empty drawn source.
        settle { protocols.currentProtocolCollection.value == null && protocols.getCurrentProtocolCollectionLine().isEmpty() && drawnTrack().isEmpty() }

        assertNull(protocols.currentProtocolCollection.value)
        val finished = protocols.findProtocolCollectionById(running.id)!!
        // Finishing moves the stored collection from WORKFLOW_STATUS_RUNNING to
        // WORFKLOW_STATUS_NEW under the same id.
        assertEquals(ProtocolCollection.WORFKLOW_STATUS_NEW, finished.workflowStatus)
        assertEquals("Forstweg Nord", finished.comment)
        assertNotNull(finished.endDate)
        assertEquals(listOf(saved.id), finished.protocolIds)
        // distinct is applied, so the positions may repeat a latitude. Their distinct latitudes
        // must still be exactly the two that were fed, in order.
        assertEquals(listOf(47.0, 47.01), finished.positions.map { it.lat }.distinct())
        assertTrue(protocols.getCurrentProtocolCollectionLine().isEmpty())
        assertTrue(drawnTrack().isEmpty())
    }

    @Test
    fun aCollectionLeftRunningIsFinishedAfterARestart() {
        val kodein = (app as KodeinAware).kodein
        kodein.instance<String>("basePath")
        val protocols = kodein.instance<ProtocolRepository>()
        // The collection is started straight through the repository, with no service or activity
        // involved, like one left running before a restart.
        protocols.startProtocollCollection()
        // Exactly one collection must exist, or single fails.
        val left = protocols.findNewestProtocolCollection().single()
        protocols.addPointToProtocolCollectionLine(left.id, Position(47.0, 11.0))
        // Two points, 47.0 then 47.02, are stored for it. They must come back unchanged and in
        // that order.
        protocols.addPointToProtocolCollectionLine(left.id, Position(47.02, 11.0))

        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        settle { root.mapFragment.isAdded }
        root.binding.navView.menu.performIdentifierAction(R.id.nav_map, 0)
        // Opening the map must find the running collection and show the
        // runningProtocolCollectionFound message.
        settle { latestAlertMessage() == app.getString(R.string.runningProtocolCollectionFound) }
        val found = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.runningProtocolCollectionFound), shadowOf(found).message)
        // The negative button leads on to the comment dialog, which is recognised below by its
        // EditText view.
        found.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).view } is EditText }
        val comment = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(comment).view as EditText).setText("Nachgetragen")
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the stored collection has turned to WORFKLOW_STATUS_NEW and the current line
        // has been emptied.
        settle { protocols.findProtocolCollectionById(left.id)?.workflowStatus == ProtocolCollection.WORFKLOW_STATUS_NEW
            && protocols.getCurrentProtocolCollectionLine().isEmpty() }

        val finished = protocols.findProtocolCollectionById(left.id)!!
        assertEquals(ProtocolCollection.WORFKLOW_STATUS_NEW, finished.workflowStatus)
        assertEquals("Nachgetragen", finished.comment)
        // Here the positions are compared without distinct: exactly the two seeded points, in
        // order.
        assertEquals(listOf(47.0, 47.02), finished.positions.map { it.lat })
        assertTrue(protocols.getCurrentProtocolCollectionLine().isEmpty())
    }
}
