/*
 * Shows a Mapbox map on which the user draws a roadblock line, and returns the drawn points to the
 * caller. onCreate reads display preferences, wires observers for service objects, a single
 * service object, an edited protocol and tasks, and then calls handleIntent. handleIntent reads
 * the extras "OpenMap", "DrawLineLocation", "ServiceObjectId" and "ProtocolId". The line is handed
 * to viewModel.roadblockLine in onPause and redrawn from it in onResume. The flags isDrawLine and
 * isServiceObject decide which of the competing camera moves may run. Saving puts at least two
 * points into the result under "DrawLineLocation", the same key that handleIntent reads.
 */
package at.torvaria.infra.viewcontroller.roadblock

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.asPositionBounds
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.baselibrary.util.hasFineLocationPermission
import at.torvaria.baselibrary.util.requestFineLocationPermission
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.RoadblockMapLayoutBinding
import at.torvaria.infra.extension.getComaptDrawable
import at.torvaria.infra.extension.stopProtocolCollectionInfoJob
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.service.location.BackgroundLocationServiceConnector
import at.torvaria.infra.viewcontroller.protocol.ProtocolMapViewModel
import at.torvaria.infra.viewcontroller.protocol.showAlert
import at.torvaria.library.storehouse.ResponseListener
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.engine.LocationEngine
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.DisableTelemetryUtils
import mu.KLogging

class RoadblockMapActivity : KodeinAppCompatActivity() {
    /**
     * Backing field for the view binding. It is set in onCreate and cleared in onDestroy.
     */
    private var _binding: RoadblockMapLayoutBinding? = null

    /**
     * Throws when read before onCreate inflates the layout or after onDestroy clears it.
     */
    private val binding get() = _binding!!
    private val myToolbar: Toolbar get() = binding.includeToolbar.toolbar
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Newest fix returned by the fused client. A fix replaces it only when it has a later time.
     */
    var location: Location? = null
    private var lastLocation: Location? = null
    /**
     * Cached preference values. onResume compares them with the stored preferences to decide
     * whether to reload.
     */
    private var showWays = false
    private var showTasks = false
    /**
     * Set once a line has been loaded for display. While it is true, observers and the
     * last-location callback no longer move the camera, so the framing around the line is kept.
     */
    private var isDrawLine = false
    private var selectedLayers: List<Int> = emptyList()
    /**
     * Index into the list built in setSelectedMapLayer, where 0 is default, 1 is ortho and 2
     * onwards are the custom layers. The value -1 means nothing is selected.
     */
    private var selectedMapLayer = 0
    /**
     * Resolved by Kodein with this activity as the FragmentActivity context.
     */
    private val viewModel: ProtocolMapViewModel by with(this as FragmentActivity).instance()
    /**
     * Set when the intent carries a service object id. It stops the protocol observer from moving
     * the camera away from that object.
     */
    private var isServiceObject = false
    private var locationEngine: LocationEngine? = null
    /**
     * Receives the start, pause, stop and destroy callbacks, in step with the map view.
     */
    val serviceConnector: BackgroundLocationServiceConnector by instance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mapboxContext = this

        // Mapbox has to be initialised before the layout that contains the map view is inflated.
        Mapbox.getInstance(mapboxContext)

        _binding = RoadblockMapLayoutBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(myToolbar)
        DisableTelemetryUtils.disable()
        title = getString(R.string.title_activity_roadblock_map)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        binding.containerActivityProtocolMap.containerMapLayout.progressBar.visibility = View.GONE
        binding.containerActivityProtocolMap.containerMapLayout.protocolCollectionInfo.visibility =
            View.GONE


        showWays = PreferenceManager.getDefaultSharedPreferences(mapboxContext)
            .getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false)
        showTasks = PreferenceManager.getDefaultSharedPreferences(mapboxContext)
            .getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false)

        // Each stored string is parsed with toInt. When nothing is stored, the default set gives
        // the list [-1].
        selectedLayers = PreferenceManager.getDefaultSharedPreferences(mapboxContext)
            .getStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))
            ?.map { it.toInt() }?.toList() ?: emptyList()
        // Values 1, 2 and 3 pick walking, cycling or driving. A missing preference falls back to
        // "1", which gives walking. Any other number leaves the map view's routing mode unchanged.
        val selectedArrow = PreferenceManager.getDefaultSharedPreferences(mapboxContext)
            .getString(UserRepository.PREF_SELECTED_DIRECTIONS, "1")?.toInt()
        when (selectedArrow) {
            1 -> {
                binding.containerActivityProtocolMap.containerMapLayout.mapView.directionsCriteria =
                    "walking"
            }
            2 -> {
                binding.containerActivityProtocolMap.containerMapLayout.mapView.directionsCriteria =
                    "cycling"
            }
            3 -> {
                binding.containerActivityProtocolMap.containerMapLayout.mapView.directionsCriteria =
                    "driving"
            }
        }

        binding.containerActivityProtocolMap.containerMapLayout.mapView.isEnabledAutoRouting = true

        val extras = intent.extras
        // The comparison with true covers an intent that has no extras at all, because extras is
        // then null.
        val openedFromNavigation = extras?.getBoolean("OpenMap", false) == true
        if (!openedFromNavigation) {

            val prefs = PreferenceManager.getDefaultSharedPreferences(mapboxContext)
            // The hint stays visible until the user taps OK. Only that tap stores the flag, so a
            // hint that is dismissed any other way appears again on the next launch.
            if (!prefs.getBoolean(UserRepository.PREF_HAS_POINTED_LONGPRESS_HINT, false)) {
                val rootView = findViewById<View>(android.R.id.content)
                (rootView as? ViewGroup)?.getChildAt(0)!!.let { it ->
                    Snackbar.make(it, R.string.hintLongpressDrawLine, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok) {
                            prefs.edit()
                                .putBoolean(UserRepository.PREF_HAS_POINTED_LONGPRESS_HINT, true).apply()
                        }.show()
                }

            }
        }
        // When the map is opened from navigation, the button group is hidden. The view is then
        // used for display only, without saving or discarding a line.
        if (openedFromNavigation) {
            binding.groupbutton.visibility = View.GONE
        }
        // The last known location is requested only when both fine and coarse permissions are
        // granted.
        if (ActivityCompat.checkSelfPermission(
                mapboxContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                mapboxContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // This callback runs asynchronously. If handleIntent has set isDrawLine by the time it
            // arrives, the camera is not moved to this location.
            fusedLocationClient.lastLocation.addOnSuccessListener {
                // keep the newest known location
                if (it != null && (location == null || location!!.time < it.time)) {
                    location = it
                }
                if (location != null && !isDrawLine) {
                    // Zoom 13 is a wider view than the zoom 15 used for single objects and for the
                    // last location.
                    binding.containerActivityProtocolMap.containerMapLayout.mapView.getMapAndStyleAsync { map, _ ->
                        map.setCameraPosition(
                            CameraPosition.Builder().target(LatLng(location!!))
                                .zoom(13.0).build()
                        )
                    }
                }
            }
        }
        // From here on, the map view receives every activity lifecycle callback this class
        // overrides.
        binding.containerActivityProtocolMap.containerMapLayout.mapView.onCreate(savedInstanceState)
        // Reads the stored map layer once, from whatever master resource the view model holds at
        // this moment.
        setSelectedMapLayer()
        // A null value means loading: the progress bar is shown and the code returns before
        // handleIntent. A Success value with data draws every object. Any other value skips
        // drawing but still reaches handleIntent.
        viewModel.serviceObjects.observe(this) {
            if (it == null) {
                binding.containerActivityProtocolMap.containerMapLayout.progressBar.visibility =
                    View.VISIBLE
                return@observe
            } else if (it is ResponseListener.Success) {
                it.response.data?.let { it1 ->
                    val icons = viewModel.loadIcons()
                    // The mandator has to be loaded by this point, because its svgIconConfig is
                    // read with a non-null assertion.
                    val mandator = viewModel.loadMandator()
                    binding.containerActivityProtocolMap.containerMapLayout.progressBar.visibility =
                        View.GONE
                    binding.containerActivityProtocolMap.containerMapLayout.mapView.showServiceObjects(
                        it1,
                        emptyList(), showWays, icons, mandator!!.svgIconConfig
                    ) { }
                }
            }
            // handleIntent runs again after every non-null result, so the line and the
            // single-object or protocol load are applied again on top of the refreshed objects.
            handleIntent(intent)
        }
        // A single service object is drawn on its own. The camera centres on it at zoom 15 only
        // when its geometry is a Point. Any other geometry falls back to the device's last
        // location.
        observe(viewModel.serviceObject) {
            if (it != null) {
                val icons = viewModel.loadIcons()
                val mandator = viewModel.loadMandator()
                binding.containerActivityProtocolMap.containerMapLayout.progressBar.visibility =
                    View.GONE
                binding.containerActivityProtocolMap.containerMapLayout.mapView.showServiceObjects(
                    listOf(it), emptyList(), showWays, icons,
                    mandator!!.svgIconConfig
                ) { }
                if (!isDrawLine) {
                    val serviceObjectGeometry = it.feature.geometry()
                    when (serviceObjectGeometry) {
                        is Point -> {
                            binding.containerActivityProtocolMap.containerMapLayout.mapView.getMapAsync { map ->
                                map.setCameraPosition(
                                    CameraPosition.Builder()
                                        .target(
                                            LatLng(
                                                serviceObjectGeometry.latitude(),
                                                serviceObjectGeometry.longitude()
                                            )
                                        ).zoom(15.0).build()
                                )
                            }
                        }
                        else -> {
                            setCameraToLastLocation()
                        }
                    }
                }
            }

        }

        // The edited protocol is drawn, and the camera moves to its position. This is skipped
        // while a line is shown or when the screen was opened for a service object.
        observe(viewModel.editProtocol) { protocol ->
            if (protocol != null) {
                binding.containerActivityProtocolMap.containerMapLayout.progressBar.visibility =
                    View.GONE

                binding.containerActivityProtocolMap.containerMapLayout.mapView.showProtocolls(
                    listOf(protocol)
                )
                if (!isDrawLine && !isServiceObject) {
                    if (protocol.position != null) {
                        protocol.position?.let {
                            binding.containerActivityProtocolMap.containerMapLayout.mapView.getMapAsync { map ->
                                map.setCameraPosition(
                                    CameraPosition.Builder()
                                        .target(
                                            LatLng(
                                                it.lat,
                                                it.lng
                                            )
                                        ).zoom(15.0).build()
                                )
                            }
                        }
                    } else {
                        setCameraToLastLocation()
                    }
                }
            }
        }
        // Only tasks in the open or in-progress state are drawn. An empty filtered list leaves the
        // task layer untouched rather than clearing it.
        viewModel.tasks.observe(this) {
            if (it == null) {
                return@observe
            } else if (it is ResponseListener.Success) {
                val filteredTasks = (it.response.data ?: emptyList())
                    .filter { task ->
                        task.state == ContwiseTask.WORKFLOW_STATUS_OPEN
                                || task.state == ContwiseTask.WORKFLOW_STATUS_inProgress
                    }
                if (filteredTasks.isNotEmpty()) {
                    binding.containerActivityProtocolMap.containerMapLayout.mapView.showTasks(
                        filteredTasks,
                        showTasks
                    ) {}
                }
            }
            handleIntent(intent)
        }
        // Drawing is enabled only when the mandator is already loaded at this point and allows
        // track closure. A mandator that arrives later does not enable drawing.
        if (viewModel.mandator.value?.data?.trackmanagementClosure == true && !openedFromNavigation) {
            binding.containerActivityProtocolMap.containerMapLayout.mapView.isDrawLine = true
        }

        // Without fine location permission the button only asks for it. With permission, each
        // press moves the location display one step along the mode cycle.
        binding.containerActivityProtocolMap.fab1.setOnClickListener {
            if (!hasFineLocationPermission(this)) {
                requestFineLocationPermission(this)
            } else {
                updateArrowForTrackingMode(
                    binding.containerActivityProtocolMap.containerMapLayout.mapView.getLocationComponent()?.renderMode
                )
            }

        }

        // The view model's copy is cleared as well, so the next onResume does not restore the
        // discarded line.
        binding.discardBtn.setOnClickListener {
            binding.containerActivityProtocolMap.containerMapLayout.mapView.clearDrawLine()
            viewModel.roadblockLine = arrayListOf()
        }
        // A false isSuccess means the map view rejected the line, and the user is shown the "line
        // too long" alert.
        binding.containerActivityProtocolMap.containerMapLayout.mapView.drawLineListener = { locationList, isSuccess ->
            if (!isSuccess) {
                val title = getString(R.string.error)
                val message = getString(R.string.errorHintLineToLong)
                showAlert(title, message, this)
            } else if (locationList.isNotEmpty()) {
            }
        }
        // At least two points are needed to save. The points are converted to parcelable LatLng
        // values, the result is set, and the activity finishes.
        binding.saveBtn.setOnClickListener {
            if (binding.containerActivityProtocolMap.containerMapLayout.mapView.lineLayerLocationList.size >= 2) {
                val data = Intent()
                data.putParcelableArrayListExtra("DrawLineLocation",
                    ArrayList(binding.containerActivityProtocolMap.containerMapLayout.mapView.lineLayerLocationList
                        .map { LatLng(it.lat, it.lng) })
                )
                setResult(RESULT_OK, data)
                finish()
            } else {
                val title = getString(R.string.error)
                val message = getString(R.string.errorHintLineLessThanTwoPoints)
                showAlert(
                    title,
                    message,
                    this
                )
            }


        }

        handleIntent(intent)
    }

    /**
     * Takes the current render mode and returns the next pair of render and camera mode. Examples:
     * GPS becomes COMPASS with TRACKING and the compass icon, and a null mode counts as COMPASS,
     * so it becomes NORMAL with NONE. An unknown mode keeps its value, gets camera NONE and the
     * GPS-fixed icon.
     */
    fun updateArrowForTrackingMode(renderMode: Int? = null) {

        val currentRenderMode = renderMode ?: RenderMode.COMPASS
        // cycles COMPASS -> NORMAL -> GPS -> COMPASS
        val mapTrackingMode = when (currentRenderMode) {
            RenderMode.COMPASS -> RenderMode.NORMAL to CameraMode.NONE
            RenderMode.GPS -> RenderMode.COMPASS to CameraMode.TRACKING
            RenderMode.NORMAL -> RenderMode.GPS to CameraMode.TRACKING
            else -> currentRenderMode to CameraMode.NONE
        }
        // The icon reflects the mode that has just been applied, not the previous one.
        val id = when (mapTrackingMode.first) {
            RenderMode.NORMAL -> R.drawable.ic_baseline_location_searching_24px
            RenderMode.COMPASS -> R.drawable.ic_baseline_compass_calibration_24px
            else -> R.drawable.ic_baseline_gps_fixed_24px
        }

        val drawable = getComaptDrawable(id)
        binding.containerActivityProtocolMap.fab1.setImageDrawable(drawable)
        binding.containerActivityProtocolMap.containerMapLayout.mapView.getLocationComponent()?.renderMode =
            mapTrackingMode.first
        binding.containerActivityProtocolMap.containerMapLayout.mapView.getLocationComponent()?.cameraMode =
            mapTrackingMode.second
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the extras again each time it is called. Missing ids give -1, or null when there are
     * no extras. It is called from onCreate and from the service object and task observers.
     */
    private fun handleIntent(intent: Intent) {
        val extras = intent.extras
        val openedFromNavigation = extras?.getBoolean("OpenMap", false) == true
        val serviceObjectId = extras?.getInt("ServiceObjectId", -1)
        val protocolId = extras?.getInt("ProtocolId", -1)
        if (!openedFromNavigation) {
            // A supplied line is drawn and the camera is fitted around its bounding box. The
            // padding is 100 on the left, top and right and 200 on the bottom. Setting isDrawLine
            // here also blocks later camera moves made by the observers.
            val list = intent.getParcelableArrayListExtra<LatLng>("DrawLineLocation")
            if (!list.isNullOrEmpty()) {
                val positionsList = list.map { location ->
                    Position(location.latitude, location.longitude)
                }
                val box = positionsList.asPositionBounds()
                if (box != null) {
                    isDrawLine = true
                    binding.containerActivityProtocolMap.containerMapLayout.mapView.getMapAsync { map ->
                        map.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                LatLngBounds.Builder()
                                    .include(
                                        LatLng(
                                            box.ne.lat,
                                            box.ne.lng
                                        )
                                    ).include(
                                        LatLng(
                                            box.sw.lat,
                                            box.sw.lng
                                        )
                                    ).build(),
                                100, 100, 100, 200
                            )
                        )
                    }
                }

                // The line is drawn even when no bounds could be computed; in that case only the
                // camera fit is skipped.
                binding.containerActivityProtocolMap.containerMapLayout.mapView.showDrawLine(
                    list.map {
                        Position(it.latitude, it.longitude)
                    }.toMutableList()
                )
            } else if (serviceObjectId == null || serviceObjectId < 0 || protocolId == null || protocolId < 0) {
                setCameraToLastLocation()
            }
        }

        // A service object id takes precedence, so a protocol id is loaded only when no service
        // object id is present.
        if (serviceObjectId != null && serviceObjectId > -1) {
            isServiceObject = true
            binding.containerActivityProtocolMap.containerMapLayout.progressBar.visibility =
                View.VISIBLE
            viewModel.loadServiceObject(serviceObjectId)
        } else if (protocolId != null && protocolId > -1) {
            binding.containerActivityProtocolMap.containerMapLayout.progressBar.visibility =
                View.VISIBLE
            viewModel.loadEditProtocol(protocolId)
        }
    }

    /**
     * Uses the map view's own last location. When there is none, the camera is left where it is.
     */
    fun setCameraToLastLocation() {
        val lastLocation =
            binding.containerActivityProtocolMap.containerMapLayout.mapView.getLastLocation()
        if (lastLocation != null) {
            binding.containerActivityProtocolMap.containerMapLayout.mapView.getMapAsync { map ->
                map.setCameraPosition(
                    CameraPosition.Builder().target(
                        LatLng(
                            lastLocation.latitude,
                            lastLocation.longitude
                        )
                    ).zoom(15.0).build()
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        binding.containerActivityProtocolMap.containerMapLayout.mapView.onStart()
        serviceConnector.onStart()
        Log.i("live", "onStart")
    }

    /**
     * Preferences changed on another screen are applied here, because onResume runs again when the
     * user comes back.
     */
    override fun onResume() {
        super.onResume()

        binding.containerActivityProtocolMap.containerMapLayout.mapView.onResume()
        val isBackendWayFromCheck = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false)
        val isBackendTasksFromCheck = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false)
        val selectedLayers = PreferenceManager.getDefaultSharedPreferences(this)
            .getStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))
            ?.map { it.toInt() }?.toList() ?: emptyList()
        // Only a change in ways, tasks or selected layers triggers a reload. showTasks is updated only
        // inside this branch.
        if (showWays != isBackendWayFromCheck || showTasks != isBackendTasksFromCheck || selectedLayers != this.selectedLayers) {
            viewModel.refreshServiceObjects()
            showWays = isBackendWayFromCheck
            showTasks = isBackendTasksFromCheck
            this.selectedLayers = selectedLayers
            viewModel.refreshTasks()
        }
        // Permission is checked on every resume and requested again while it is missing. Once
        // granted, the location component is enabled through onRequestPermissionsResult or the
        // next resume.
        if (!hasFineLocationPermission(this)) {
            requestFineLocationPermission(this)
        } else {
            binding.containerActivityProtocolMap.containerMapLayout.mapView.enableLocationComponent()
        }
        // Redraws the line that onPause handed to the view model, with the same bounding-box fit
        // and padding as handleIntent.
        if (viewModel.roadblockLine.isNotEmpty()) {
            val list = viewModel.roadblockLine
            val positionsList = list.map { location ->
                Position(location.lat, location.lng)
            }
            val box = positionsList.asPositionBounds()
            if (box != null) {
                isDrawLine = true
                binding.containerActivityProtocolMap.containerMapLayout.mapView.getMapAsync { map ->
                    map.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            LatLngBounds.Builder()
                                .include(
                                    LatLng(
                                        box.ne.lat,
                                        box.ne.lng
                                    )
                                ).include(
                                    LatLng(
                                        box.sw.lat,
                                        box.sw.lng
                                    )
                                ).build(),
                            100, 100, 100, 200
                        )
                    )
                }
            }
            binding.containerActivityProtocolMap.containerMapLayout.mapView.showDrawLine(viewModel.roadblockLine)
        }
    }




    /**
     * Builds the layer list as default at 0, ortho at 1 and the configured layers from 2 onwards,
     * then applies the stored index. Example: a stored 3 picks the second configured layer. A
     * stored -1 changes nothing.
     */
    private fun setSelectedMapLayer() {
        selectedMapLayer =
            PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(UserRepository.PEEF_SELECTED_MAP_LAYER, -1)
        if (selectedMapLayer != -1) {
            val availableLayers = viewModel.masterResource.value?.data?.layerconfig1?.getAvailableLayers()?.toMutableList()
            availableLayers?.add(0, "default" to getString(R.string.defaultMobileLayer))
            availableLayers?.add(1, "ortho" to getString(R.string.orthoMapLayer))
            // Returns early when the master resource is not loaded yet or the index is not
            // available, leaving the current layer in place.
            val selectedLayer = availableLayers?.getOrNull(selectedMapLayer)?.first ?: return
            val selectedCustomLayerConfig = viewModel.masterResource.value?.data?.layerconfig1?.getLayers(selectedLayer)
            // The two built-in names are checked before the custom configuration. A custom layer
            // is applied only when its configuration is found.
            if (selectedLayer == "default") {
                binding.containerActivityProtocolMap.containerMapLayout.mapView.showDefaultLayer { }
            } else if (selectedLayer == "ortho") {
                binding.containerActivityProtocolMap.containerMapLayout.mapView.showOrthoLayer { }
            } else if (selectedCustomLayerConfig != null) {
                binding.containerActivityProtocolMap.containerMapLayout.mapView.showCustomLayerWithMapConfig(
                    selectedCustomLayerConfig
                ) { }
            }
        }
    }

    /**
     * The drawn line is copied into the view model before the map view pauses, so onResume can
     * redraw it.
     */
    override fun onPause() {
        viewModel.roadblockLine =
            binding.containerActivityProtocolMap.containerMapLayout.mapView.lineLayerLocationList

        serviceConnector.onPause()
        binding.containerActivityProtocolMap.containerMapLayout.mapView.onPause()
        stopProtocolCollectionInfoJob()
        Log.i("live", "onPause")
        super.onPause()
    }

    /**
     * The map view and the connector are stopped before super.onStop, in the reverse order of
     * onStart.
     */
    override fun onStop() {
        binding.containerActivityProtocolMap.containerMapLayout.mapView.onStop()
        serviceConnector.onStop()
        Log.i("live", "onStop")
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.containerActivityProtocolMap.containerMapLayout.mapView.onLowMemory()
    }

    /**
     * Once _binding is cleared, reading binding throws, so nothing may touch the views after this
     * point.
     */
    override fun onDestroy() {
        binding.containerActivityProtocolMap.containerMapLayout.mapView.onDestroy()
        serviceConnector.onDestroy()
        super.onDestroy()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the map view add its own state to the bundle that onCreate later passes back to
        // mapView.onCreate.
        binding.containerActivityProtocolMap.containerMapLayout.mapView.onSaveInstanceState(outState)
    }

    /**
     * The location component is enabled whenever fine location permission is now held, whatever
     * the request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (PermissionUtils.hasFineLocationPermission(this)) {
            binding.containerActivityProtocolMap.containerMapLayout.mapView.enableLocationComponent()
        }
    }

    companion object : KLogging()

}
