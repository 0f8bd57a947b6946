/*
 * Tests ServiceObjectMapView under Robolectric. The nested App supplies the Kodein bindings the
 * view takes its icon helpers from, backed by an in-memory Room database. setUp makes
 * Dispatchers.Main run inline and captures the map and style once. Each test pushes features
 * through showServiceObjects and showTasks, then reads the GeoJSON sources and layers back by id.
 * Taps are made by moving the camera and calling onMapClick, with the recording listener Taps
 * noting which callback fired. tearDown resets the main dispatcher and closes the database, so
 * setUp and tearDown must bracket every test.
 */
package at.torvaria.infra.view.map

import android.app.Application
import android.graphics.Bitmap
import android.graphics.PointF
import androidx.room.Room
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.util.AppDatabase
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.service.util.icon.IconBuilder
import at.torvaria.infra.view.util.IconManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.singleton
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/**
 * The opt-in is needed for Dispatchers.setMain and resetMain from kotlinx-coroutines-test.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = ServiceObjectMapViewTest.App::class)
class ServiceObjectMapViewTest {

    /** The view takes its IconManager and IconBuilder from the application's Kodein. */
    class App : Application(), KodeinAware {
        /**
         * The database is in-memory, so every test's Application starts with empty tables.
         * allowMainThreadQueries lets Room accept DAO calls made on the thread Robolectric runs
         * the test on.
         */
        val db by lazy { Room.inMemoryDatabaseBuilder(this, AppDatabase::class.java).allowMainThreadQueries().build() }
        /**
         * Both bindings are singletons, so the view and any later lookup get the same IconBuilder
         * and IconManager for this Application.
         */
        override val kodein by lazy { Kodein {
            bind<IconBuilder>() with singleton { IconBuilder(this@App) }
            bind<IconManager>() with singleton {
                val gson = GsonFactory.create(GsonModel.RESOURCE)
                // Retrofit.Builder refuses to build without a base URL. The three API services
                // created from it exist to satisfy TrackmanagementRepository's constructor.
                val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/").build()
                // The repository's DAOs wrap the same in-memory database that the tests reach
                // through app.db.
                IconManager(this@App, IconFactory.getInstance(this@App), TrackmanagementRepository(
                    retrofit.create(at.torvaria.infra.repository.api.ResourceApiService::class.java),
                    retrofit.create(at.torvaria.infra.repository.api.AppConfigApiService::class.java),
                    retrofit.create(at.torvaria.infra.repository.api.TrackmanagementApiService::class.java),
                    gson, ServiceObjectDao(db.serviceObjectDao(), gson), ConfigurationDao(db.configurationDao(), gson),
                    CacheInfoDao(db.cacheInfoDao(), gson), this@App))
            }
        } }
    }

    /**
     * Robolectric creates a fresh Application for each test, so the getter looks it up on every
     * access instead of caching it in a field.
     */
    private val app get() = org.robolectric.RuntimeEnvironment.getApplication() as App
    /**
     * These lateinit fields are filled in setUp; reading map or style before the
     * getMapAndStyleAsync callback has run throws UninitializedPropertyAccessException.
     */
    private lateinit var view: ServiceObjectMapView
    private lateinit var map: MapboxMap
    private lateinit var style: Style

    /**
     * A 30 by 30 filled square, used both as the marker shape and as the icon's own SVG.
     */
    private val iconSvg = """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 30 30"><path d="M0 0h30v30H0z"/></svg>"""
    /**
     * One colour under "transport" and one marker shape under "poi". The shape is 30 by 30 with
     * its anchor at (15, 30), the bottom centre, so the marker tip sits on the point.
     */
    private val config = SvgIconConfig(mapOf("transport" to "#336699"),
        mapOf("poi" to SvgIconConfig.MarkerShape(iconSvg, "", SvgIconConfig.MarkerShapeDimensions(30, 30, SvgIconConfig.MarkerShapeAnchor(15, 30)))),
        true, "#000000", "#000000", "#ffffff", "#000000")
    /**
     * The icon's shape key "poi" matches the config's marker shape, so the marker images can be
     * built from that shape.
     */
    private val icons = listOf(Icon(1, mapOf("de" to "wegweiser"), iconSvg, emptyMap(), mutableSetOf(), "poi", "#336699"))

    /**
     * GeoJSON stores longitude first, so the helper takes latitude first and swaps the two when
     * building the Point. The "id" property is what every assertion reads back.
     */
    private fun point(id: Int, lat: Double, lng: Double) = Feature.fromGeometry(Point.fromLngLat(lng, lat)).apply { addNumberProperty("id", id) }
    /**
     * The task wraps a point feature that also carries the state "open".
     */
    private fun task(id: Int, lat: Double, lng: Double) = ContwiseTask(id, point(id, lat, lng).apply { addStringProperty("state", "open") })

    @Before
    fun setUp() {
        // With Unconfined, coroutines the view launches on Main start right away on the calling
        // thread instead of waiting for the looper.
        Dispatchers.setMain(Dispatchers.Unconfined)
        view = ServiceObjectMapView(app)
        // Every test reads map and style, so this callback must have run before the first test
        // step.
        view.getMapAndStyleAsync { m, s -> map = m; style = s }
    }

    @After
    fun tearDown() {
        Dispatchers.resetMain()
        // Closing the in-memory database drops its data; the next test's Application builds a new
        // one.
        app.db.close()
    }

    /**
     * The cast fails if the source is missing or is not a GeoJsonSource. The !! fails if the
     * collection has no feature list.
     */
    private fun features(sourceId: String) = (style.getSource(sourceId) as GeoJsonSource).featureCollection.features()!!

    private fun show(objects: List<Feature>, tasks: List<ContwiseTask>, showWays: Boolean) {
        // The count of 2 is one per callback, showServiceObjects and showTasks. The latch only
        // reaches zero once both have finished.
        val done = CountDownLatch(2)
        view.showServiceObjects(objects.map { ServiceObject(it, mutableListOf()) }, tasks, showWays, icons, config) { done.countDown() }
        // Tasks are always shown with the layer flag true, so an empty tasks source can only come
        // from an empty list.
        view.showTasks(tasks, true) { done.countDown() }
        // The 10-second timeout turns a callback that never fires into a failed assertion rather
        // than a hung test.
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    /**
     * Points 1 and 2 lie 0.0001 degrees apart, about 14 m at this latitude: one cluster at zoom 8,
     * two markers at zoom 18. The line (type 0) and the closed triangle (fillOpacity 50) go to the
     * polyline and polygon sources.
     */
    private val objects = listOf(
        point(1, 47.0, 11.0), point(2, 47.0001, 11.0001),
        Feature.fromGeometry(LineString.fromLngLats(listOf(Point.fromLngLat(11.1, 47.1), Point.fromLngLat(11.2, 47.1)))).apply { addNumberProperty("id", 3); addNumberProperty("type", 0) },
        Feature.fromGeometry(Polygon.fromLngLats(listOf(listOf(Point.fromLngLat(11.3, 47.3), Point.fromLngLat(11.4, 47.3),
            Point.fromLngLat(11.4, 47.4), Point.fromLngLat(11.3, 47.3))))).apply { addNumberProperty("id", 4); addNumberProperty("fillOpacity", 50) })

    @Test
    fun objectsAndTasksBecomeFeaturesOfTheirSourcesWaysOnlyWhenShown() {
        // Ways are hidden in the first call, so the line's feature must not reach any source.
        show(objects, listOf(task(10, 46.0, 10.0)), showWays = false)

        // Only the two point objects land in the clustered source; the line and the polygon do
        // not.
        assertEquals(listOf(1, 2), features("clustered-marker").map { it.getNumberProperty("id").toInt() }.sorted())
        // Each marker names its image in "infra-icon-image", and that image must be registered in
        // the style, otherwise the marker renders without a picture.
        assertTrue(features("clustered-marker").all { style.getImage(it.getStringProperty("infra-icon-image")) != null })
        // The polyline source is empty because ways were hidden in this call.
        assertTrue(features("polyline").isEmpty())
        assertEquals(listOf(10), features("tasks").map { it.getNumberProperty("id").toInt() })

        // the polygon's fill reads its own opacity (50 %, no stroke colour) and it gets an outline layer
        val polygon = features("polygone").single()
        // fill-opacity is a data-driven expression, so it is evaluated against the polygon feature
        // instead of being read as a constant.
        val fillOpacity = style.getLayer("polygone-fill")!!.properties["fill-opacity"]!!.value as Expression
        // The feature stores 50, and the layer turns it into 50 / 100 = 0.5.
        assertEquals(0.5, (fillOpacity.evaluate(polygon) as Number).toDouble(), 1e-6)
        // The outline layer is a separate layer from the fill.
        assertNotNull(style.getLayer("polygone-line"))

        // The second call passes an empty task list, so the checks below also show that sources
        // are replaced rather than appended to.
        show(objects, emptyList(), showWays = true)
        // With ways shown, only the LineString object (id 3) appears.
        assertEquals(listOf(3), features("polyline").map { it.getNumberProperty("id").toInt() })
        assertTrue(features("tasks").isEmpty())
    }

    /**
     * Every handler returns false and only notes the kind of callback. The plain LatLng click
     * records nothing.
     */
    private class Taps : ServiceObjectMapView.OnMapClickListener {
        val calls = mutableListOf<String>()
        var features: List<Feature> = emptyList()
        var icon: Bitmap? = null
        override fun onMapClick(point: LatLng) = false
        override fun onMapClick(mapView: ServiceObjectMapView, feature: Feature, icon: Bitmap?) = record("object", listOf(feature), icon)
        override fun onMapTaskClick(mapView: ServiceObjectMapView, feature: Feature, icon: Bitmap?) = record("task", listOf(feature), icon)
        override fun onInfoWindowClick(mapView: ServiceObjectMapView, feature: Feature) = false
        override fun onTaskInfoWindowClick(mapView: ServiceObjectMapView, feature: Feature) = false
        override fun onClickCluster(mapView: ServiceObjectMapView, features: List<Feature>) = record("cluster", features, null)
        override fun onClickTaskCluster(mapView: ServiceObjectMapView, features: List<Feature>) = record("taskCluster", features, null)
        override fun onClickLineString(mapView: ServiceObjectMapView, feature: Feature, pointF: PointF) = record("way", listOf(feature), null)
        override fun onClickPolygon(mapView: ServiceObjectMapView, feature: Feature, pointF: PointF) = record("polygon", listOf(feature), null)
        /**
         * Each call overwrites features and icon, so assertions always see the latest tap only,
         * while calls keeps the whole order.
         */
        private fun record(kind: String, features: List<Feature>, icon: Bitmap?): Boolean {
            calls += kind; this.features = features; this.icon = icon; return false
        }
    }

    @Test
    fun aTapFindsTheObjectTaskOrClusterUnderIt() {
        // Tasks 11 and 12 lie 0.0001 degrees apart, so at zoom 8 they form a task cluster, while
        // task 10 stays far from both.
        show(objects, listOf(task(10, 46.0, 10.0), task(11, 45.0, 9.0), task(12, 45.0001, 9.0001)), showWays = true)
        val taps = Taps()
        view.setOnMapClickListener(taps)
        // The camera move centres the tapped point at the given zoom. Zoom decides whether nearby
        // features render as a cluster or separately when onMapClick resolves the tap.
        fun tap(lat: Double, lng: Double, zoom: Double) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom))
            view.onMapClick(LatLng(lat, lng))
        }

        // At zoom 18 points 1 and 2 are separate, so only id 1 is under the tap.
        tap(47.0, 11.0, 18.0)
        assertEquals(1, taps.features.single().getNumberProperty("id").toInt())
        // Longitude 11.15 lies halfway along the line from 11.1 to 11.2 at latitude 47.1.
        tap(47.1, 11.15, 18.0)
        // The triangle's inner side runs from (11.3, 47.3) to (11.4, 47.4), so a point is inside
        // when lat - 47.3 <= lng - 11.3. Here 0.03 <= 0.07 holds.
        tap(47.33, 11.37, 18.0)
        // This tap lands on task 10, which has no other task nearby.
        tap(46.0, 10.0, 18.0)
        // a task tap shows the task's own icon
        assertNotNull(taps.icon)
        // One callback per tap, in tap order, with each geometry reaching its own callback.
        assertEquals(listOf("object", "way", "polygon", "task"), taps.calls)

        // The midpoint of points 1 and 2 at zoom 8 hits their cluster, which hands both features
        // to onClickCluster.
        tap(47.00005, 11.00005, 8.0)
        assertEquals(listOf(1, 2), taps.features.map { it.getNumberProperty("id").toInt() }.sorted())
        // The same case for tasks: the midpoint of tasks 11 and 12 reaches onClickTaskCluster with
        // both.
        tap(45.00005, 9.00005, 8.0)
        assertEquals(listOf(11, 12), taps.features.map { it.getNumberProperty("id").toInt() }.sorted())
        // drop(4) skips the four single-feature taps recorded above.
        assertEquals(listOf("cluster", "taskCluster"), taps.calls.drop(4))
    }

    @Test
    fun theCameraIsSavedOnPauseAndRestoredOnResume() {
        val gson = GsonFactory.create(GsonModel.RESOURCE)
        val dao = ConfigurationDao(app.db.configurationDao(), gson)
        // The listener stores the camera in the real ConfigurationDao on the in-memory database,
        // so the saved position goes through a database round trip.
        val listener = object : ServiceObjectMapView.OnSaveLoadLastLocationListener {
            // The DAO answers with a response wrapper; only its data is handed to the view.
            override fun loadLastCameraPosition() = dao.loadLastCameraPosition().data
            override fun saveLastCameraPosition(cameraPosition: CameraPosition) = dao.saveLastCameraPosition(cameraPosition)
        }
        view.setOnSaveLoadLastLocationListener(listener)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(47.2, 11.4), 13.0))
        // onPause is where the view saves the current camera through the listener.
        view.onPause()

        // Moving away first means a passing assertion can only come from the restore in onResume.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 2.0))
        view.onResume()
        assertEquals(47.2, map.cameraPosition.target!!.latitude, 1e-9)
        assertEquals(13.0, map.cameraPosition.zoom, 1e-9)
    }

    @Test
    fun theProtocolCollectionLineIsDrawnAndCleared() {
        // Three positions make one polyline.
        view.showProtocolCollectionLine(listOf(Position(47.0, 11.0), Position(47.1, 11.1), Position(47.2, 11.0)))
        // Every feature in the source is expected to be a LineString; any other geometry makes the
        // cast throw.
        val line = features("gs-livepoints-polyline").map { it.geometry() as LineString }
        // The count is summed across all features, so the check holds whether the line is one
        // feature or split into several.
        assertEquals(3, line.sumOf { it.coordinates().size })

        // Removing the line clears the source's features. features() would throw if the source
        // itself were gone, so the source stays in the style.
        view.removeProtocolCollectionLine()
        assertTrue(features("gs-livepoints-polyline").isEmpty())
    }
}
