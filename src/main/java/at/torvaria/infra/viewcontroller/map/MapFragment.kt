/*
 * Shows service objects and tasks on a map and turns taps on points, lines, polygons and clusters
 * into popup menus or screens in other activities. Display settings are read from the default
 * shared preferences and cached in fields; onResume compares them with fresh values and reloads
 * map data only when something differs. A protocol collection records location tracking. Starting
 * one checks background location permission, GPS and battery optimization, then binds
 * BackgroundLocationService through the connector; each new location is added to the collection's
 * line in the view model and on the map. Lifecycle calls are forwarded to the map view and the
 * service connector.
 */
package at.torvaria.infra.viewcontroller.map

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.InputType
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.edit
import at.torvaria.baselibrary.anko.alert
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.resource.MapLayerConfig
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.baselibrary.util.PermissionUtils
import at.torvaria.baselibrary.util.dpToPx
import at.torvaria.baselibrary.util.hasBackgroundLocationPermission
import at.torvaria.baselibrary.util.hasFineLocationPermission
import at.torvaria.baselibrary.util.requestBackgroundLocationPermission
import at.torvaria.baselibrary.util.requestFineLocationPermission
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FragmentMapBinding
import at.torvaria.infra.extension.getComaptDrawable
import at.torvaria.infra.extension.isGpsEnabled
import at.torvaria.infra.extension.startProtocolCollectionInfoJob
import at.torvaria.infra.extension.stopProtocolCollectionInfoJob
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.service.location.BackgroundLocationService
import at.torvaria.infra.service.location.BackgroundLocationServiceConnector
import at.torvaria.infra.view.component.AddObjectPopupMenu
import at.torvaria.infra.view.component.ServiceObjectPopupMenu
import at.torvaria.infra.view.component.TaskPopupMenu
import at.torvaria.infra.view.map.CustomDialog
import at.torvaria.infra.view.map.CustomDialogButtonStyle
import at.torvaria.infra.view.map.OnMapAndStyleReadyCallback
import at.torvaria.infra.view.map.ServiceObjectMapView
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.infra.viewcontroller.roadblock.RoadblockActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.search.ServiceSearchActivity
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity
import at.torvaria.infra.viewcontroller.task.TaskActivity
import at.torvaria.infra.viewcontroller.task.TaskListActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.snackbar.Snackbar
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

/**
 * Acts as the map's ready, click and camera-persistence listener, and as the location listener of
 * the tracking service while that service runs.
 */
class MapFragment : BaseLKodeinSupportFragment(), OnMapAndStyleReadyCallback,
  ServiceObjectMapView.OnMapClickListener,
  ServiceObjectMapView.OnSaveLoadLastLocationListener,
  BackgroundLocationService.NewLocationListener {

	/**
	 * The view model set here is replaced in onCreate by the instance Kodein resolves for the host
	 * activity.
	 */
	companion object {
		@JvmStatic
		fun newInstance(viewModel: MapViewModel) = MapFragment().apply {
			this.viewModel = viewModel
		}

	}

	/**
	 * Set to null when the view model's mandator emits null; the decision between the web task
	 * form and ProtocolActivity depends on it.
	 */
	internal var mandator: Mandator? = null
	private var _binding: FragmentMapBinding? = null

	/**
	 * Throws NullPointerException before onCreateView assigns _binding and after onDestroy clears
	 * it.
	 */
	internal val binding get() = _binding!!

	internal var popupMenu: AddObjectPopupMenu? = null
	internal var objectPopupMenu: ServiceObjectPopupMenu? = null
	internal var taskPopupMenu: TaskPopupMenu? = null

	/**
	 * These configurations outlive single menus: every new popup menu is given the same instance
	 * before it is shown.
	 */
	internal val popupMenuPreConfig = AddObjectPopupMenu.PreConfig()
	internal val objectPopupMenuPreConfig = ServiceObjectPopupMenu.PreConfig()
	internal val serviceConnector: BackgroundLocationServiceConnector by instance()
	/**
	 * showWays, showTasks, selectedLayers and selectedMemberGroupId hold the preference values
	 * last applied, so onResume can tell whether data must be reloaded.
	 */
	internal var showWays = false
	internal var showTasks = false
	/**
	 * Parsed from a string set preference; the default set {"-1"} gives [-1] when nothing is
	 * stored.
	 */
	private var selectedLayers: List<Int> = listOf()
	internal lateinit var prefs: SharedPreferences
	private var selectedMemberGroupId: String? = null
	private val baseUrl by instance<String>("basePath")
	private var selectedMapLayer: Int = 0

	lateinit var viewModel: MapViewModel

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireActivity().title = getString(R.string.titlesite_map)
		// This local value shadows the prefs field, which onCreate assigns.
		val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
		showWays = prefs.getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false)
		showTasks =
		  prefs.getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false)
		// Each stored string goes through toInt, so {"3","7"} becomes [3, 7]; a non-numeric entry
		// would throw NumberFormatException.
		selectedLayers = prefs.getStringSet(
		  UserRepository.PREF_SELECTED_LAYER_LIST,
		  setOf("-1")
		)?.map { it.toInt() } ?: emptyList()
		selectedMapLayer =
		  prefs.getInt(UserRepository.PEEF_SELECTED_MAP_LAYER, 0)

		// A null emission only clears mandator; any other value is handed to
		// MandatorResponseHandler once the view is available.
		viewModel.mandator.observe(this) { stringResponseListener ->
			if (stringResponseListener == null) {
				mandator = null
			} else {
				getViewAsync(MandatorResponseHandler(stringResponseListener, this))
			}
		}
		viewModel.user.observe(this) { userListener ->
			if (userListener == null) return@observe
			getViewAsync(UserResponseHandler(userListener, this))
		}
		// Every emission, including null, is passed on to ProtocolCollectionHandler.
		observe(viewModel.currentProtocolCollection) { collection ->
			getViewAsync(ProtocolCollectionHandler(collection, this))
		}

		// Opens the search in "ActionNearLocation" mode and adds the last known map location when
		// one exists.
		binding.imageButtomSearch.setOnClickListener {
			val intent = Intent(requireContext(), ServiceSearchActivity::class.java)
			intent.action = "ActionNearLocation"
			if (binding.mapView.getLastLocation() != null) {
				intent.putExtra("Location", binding.mapView.getLastLocation())
			}
			startActivity(intent)
		}
		// Despite its name this button cycles the location tracking mode; without fine location
		// permission a tap only requests the permission and leaves the mode unchanged.
		binding.imageButtomMapLayer.setOnClickListener {
			val activity = requireActivity()
			if (!hasFineLocationPermission(activity)) {
				requestFineLocationPermission(requireActivity())
			} else {
				updateArrowForTrackingMode(binding.mapView.getLocationComponent()?.renderMode)
			}
		}
		requireActivity().registerForContextMenu(binding.imageButtomPlus)
		binding.imageButtomPlus.setOnClickListener {
			showPopupMenu(it)
		}
		binding.stopProtocolCollectionButton.setOnClickListener {
			toggleProtocolCollection()
		}
	}

	/**
	 * ignoreLastChanged is passed straight to viewModel.getData; the result is handled by
	 * ServiceObjectAndTaskHandler once the view is ready.
	 */
	internal fun loadServiceObjectsAndTasks(ignoreLastChanged: Boolean = false) {
		viewModel.getData(ignoreLastChanged) { serviceObjectAndTaskResponseListener ->
			getViewAsync(ServiceObjectAndTaskHandler(serviceObjectAndTaskResponseListener, this))
		}
	}

	/**
	 * Builds a fresh menu on each tap and keeps it in popupMenu; the listener returns true for the
	 * four handled items and false for anything else.
	 */
	private fun showPopupMenu(v: View) {
		val p = AddObjectPopupMenu(ContextThemeWrapper(context, R.style.MyPopupMenuStyle), v)
		popupMenu = p
		p.setPreConfig(popupMenuPreConfig)
		p.updateConfig()
		p.setOnMenuItemClickListener { item ->
			when (item.itemId) {
				R.id.menu_create_protocol -> {
					val intent =
					  Intent(requireContext(), ProtocolActivity::class.java)
					if (binding.mapView.getLastLocation() != null) {
						intent.putExtra("Location", binding.mapView.getLastLocation())
					}
					startActivity(intent)
				}
				R.id.menu_create_roadblock -> {
					startActivity(Intent(activity, RoadblockActivity::class.java))
				}
				R.id.menu_start_tracking -> {
					toggleProtocolCollection()
				}
				// Creating a task uses the same ProtocolActivity as a protocol, with the "NewTask"
				// extra set to true.
				R.id.menu_create_task -> {
					val intent =
					  Intent(requireContext(), ProtocolActivity::class.java)
					if (binding.mapView.getLastLocation() != null) {
						intent.putExtra("Location", binding.mapView.getLastLocation())
					}
					intent.putExtra("NewTask", true)
					startActivity(intent)
				}
				else -> return@setOnMenuItemClickListener false
			}
			true
		}
		p.show()
	}

	/**
	 * The new icon shows the mode being switched to, tinted with the themed text colour. Tracing:
	 * COMPASS gives NORMAL with camera NONE, NORMAL gives GPS with TRACKING, GPS falls through to
	 * the defaults COMPASS with TRACKING, and a null mode counts as COMPASS.
	 */
	private fun updateArrowForTrackingMode(mode: Int? = null) {
		val typedValue = TypedValue()
		// Throws when the fragment has no context.
		context!!.theme.resolveAttribute(R.attr.systemColorGsBlauText, typedValue, true)

		val currentMode = mode ?: RenderMode.COMPASS
		var resDrawable: Drawable = requireContext().getComaptDrawable(R.drawable.ic_baseline_gps_fixed_24px)
		var newMode = RenderMode.COMPASS
		var newCam = CameraMode.TRACKING
		// Cycles the render mode: compass -> normal -> gps -> compass
		when (currentMode) {
			RenderMode.COMPASS -> {
				resDrawable = requireContext().getComaptDrawable(R.drawable.ic_baseline_location_searching_24px)
				resDrawable.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN)
				newMode = RenderMode.NORMAL
				newCam = CameraMode.NONE
			}
			RenderMode.GPS -> {
				resDrawable = requireContext().getComaptDrawable(R.drawable.ic_baseline_compass_calibration_24px)
				resDrawable.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN)
			}
			RenderMode.NORMAL -> {
				resDrawable = requireContext().getComaptDrawable(R.drawable.ic_baseline_gps_fixed_24px)
				resDrawable.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_IN)
				newMode = RenderMode.GPS
			}
			else -> {
				// An unknown mode is kept as it is, with camera tracking turned off and the
				// untinted default icon.
				newMode = currentMode
				newCam = CameraMode.NONE
			}
		}
		binding.imageButtomMapLayer.setImageDrawable(resDrawable)
		binding.mapView.getLocationComponent()?.renderMode = newMode
		binding.mapView.getLocationComponent()?.cameraMode = newCam
	}

	/**
	 * When a collection is running, the confirmation dialog collects an optional comment that
	 * ProtocolCollectionFinishAction reads from the EditText; otherwise a new collection is
	 * started with no existing collection.
	 */
	private fun toggleProtocolCollection() {
		if (viewModel.currentProtocolCollection.value != null) {
			requireContext().alert(R.string.finishProtocolCollectionConfirm) {
				val input = EditText(requireContext())
				input.inputType = InputType.TYPE_CLASS_TEXT
				input.hint = getString(R.string.protocolCollectionComment)
				this.customView = input
				positiveButton(android.R.string.yes, ProtocolCollectionFinishAction(this@MapFragment, input))
				negativeButton(android.R.string.no, NoOpDialogAction)
			}.show()
		} else {
			startProtocolCollection(null)
		}
	}

	/**
	 * On Android 10 and later the service starts only when background permission, GPS and battery
	 * settings all pass; the stop button is made visible only on that path. Below Android 10 the
	 * service is started directly.
	 */
	private fun startProtocolCollection(protocolCollection: ProtocolCollection?) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			val activity = requireActivity()
			if (!hasBackgroundLocationPermission(activity) || !activity.isGpsEnabled()) {
				showSettingsAlert()
			} else {
				if (checkBatteryOptimization()) {
					startServiceConnector(protocolCollection)
					binding.stopProtocolCollectionButton.visibility = View.VISIBLE
				}
			}
		} else {
			startServiceConnector(protocolCollection)
		}
	}

	/**
	 * The positive button works in steps: with GPS off it opens the location settings; otherwise
	 * the first press requests background location permission and records that in preferences, and
	 * later presses open the app's system details page.
	 */
	private fun showSettingsAlert() {
		val dialog = CustomDialog(requireContext(), CustomDialogButtonStyle.vertical)

		dialog.setTitleText(R.string.info)
		dialog.hideTopIcon()
		dialog.setHtmlText(R.string.noBackgroundPermissionInfo)
		dialog.setNegativeButton(R.string.close) {
			dialog.dismiss()
		}
		dialog.setPositiveButton(R.string.customizePermissions) {
			val activity = requireActivity()
			if (!activity.isGpsEnabled()) {
				startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
				dialog.dismiss()
			} else {
				val defaultSharedPrefs =
				  PreferenceManager.getDefaultSharedPreferences(requireContext())
				val alreadyRequested = defaultSharedPrefs.getBoolean(
				  UserRepository.PREF_REQUESTED_BACKGROUND_LOCATION,
				  false
				)
				// The stored flag makes the in-app permission request happen at most once; the
				// request also needs Android 10 or later.
				if (!alreadyRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					requestBackgroundLocationPermission(requireActivity())
					defaultSharedPrefs.edit {
						putBoolean(
						  UserRepository.PREF_REQUESTED_BACKGROUND_LOCATION,
						  true
						)
					}
					dialog.dismiss()
				} else {
					// Open Settings
					val intent = Intent()
					intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
					val uri = Uri.fromParts(
					  "package",
					  requireActivity().packageName, null
					)
					intent.data = uri
					startActivity(intent)
					dialog.dismiss()
				}
			}
		}
		dialog.show()
	}

	/**
	 * Returns true only when power save mode is off and the app is already exempt from battery
	 * optimization. In every other case it shows dialogs and returns false, so the caller does not
	 * start tracking and the user has to start it again.
	 */
	private fun checkBatteryOptimization(): Boolean {
		val powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
		if (powerManager.isPowerSaveMode) {
			val builder = AlertDialog.Builder(requireContext())
			builder.setTitle(R.string.info)
			builder.setMessage(R.string.powerSaveModeInfo)
			// Every way out of the power save dialog, including cancelling it, leads to the
			// battery optimization dialog, which itself appears only while the app is not exempt.
			builder.setNegativeButton(R.string.returnText) { _, _ ->
				showBatteryOptimizationDialog(powerManager)
			}
			builder.setPositiveButton(R.string.configureApp) { _, _ ->
				startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
				showBatteryOptimizationDialog(powerManager)
			}
			builder.setOnCancelListener {
				showBatteryOptimizationDialog(powerManager)
			}
			builder.show()
		} else {
			if (!powerManager.isIgnoringBatteryOptimizations(requireActivity().packageName)) {
				showBatteryOptimizationDialog(powerManager)
			} else {
				return true
			}
		}

		return false
	}

	private fun showBatteryOptimizationDialog(powerManager: PowerManager) {
		if (!powerManager.isIgnoringBatteryOptimizations(requireActivity().packageName)) {
			val builder = AlertDialog.Builder(requireContext())
			builder.setTitle(R.string.info)
			builder.setMessage(R.string.batteryOptimizationModeInfo)
			builder.setNegativeButton(R.string.returnText) { _, _ -> }
			builder.setPositiveButton(R.string.configureApp) { _, _ ->
				startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
			}
			builder.show()
		}
	}

	/**
	 * A false result from bindOrStartService shows an error snackbar on the first child of the
	 * activity's content view, and only when that child exists. On success the collection (null
	 * for a new one) goes to ServiceReadyCallback once the service is connected.
	 */
	private fun startServiceConnector(
	  protocolCollection: ProtocolCollection?
	) {
		if (!serviceConnector.bindOrStartService()) {
			val view = requireActivity()
			  .findViewById<View>(android.R.id.content)
			val rootView =
			  (view as? ViewGroup)?.getChildAt(0)
			if (rootView != null) {
				Snackbar.make(
				  rootView,
				  R.string.serviceCanNotStartetErrorInfo,
				  Snackbar.LENGTH_SHORT
				).apply {
					show()
				}.show()
			}
		} else {
			serviceConnector.getServiceAsync(ServiceReadyCallback(protocolCollection, this))
		}
	}

	/**
	 * The safe call does nothing while _binding is null, which is the case before onCreateView
	 * runs.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		_binding?.mapView?.onCreate(savedInstanceState)
		val activity = activity
		// Resolves the view model from Kodein scoped to the host activity, overriding any value
		// from newInstance.
		viewModel = with(activity).instance<MapViewModel>().value
		prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
		showWays = prefs.getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false)
		showTasks =
		  prefs.getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false)
		selectedLayers = prefs.getStringSet(
		  UserRepository.PREF_SELECTED_LAYER_LIST,
		  setOf("-1")
		)?.map { it.toInt() } ?: emptyList()
		// A missing member group is stored as "", so it compares equal to the same default read in
		// onResume.
		selectedMemberGroupId =
		  prefs.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")
	}

	/**
	 * Offers to continue or finish an open collection left from before, re-attaches this fragment
	 * as location listener when the service still runs, and handles a one-shot toggle request from
	 * preferences.
	 */
	override fun onResume() {
		binding.mapView.onResume()
		super.onResume()
		val protocolCollection = getOpenProtocolCollectionIfExists()
		if (protocolCollection != null) {
			val builder = AlertDialog.Builder(requireContext())
			builder.setTitle(R.string.info)
			builder.setMessage(R.string.runningProtocolCollectionFound)
			// Finishing goes through a confirmation dialog whose content ProtocolCommentDialog
			// supplies for the stored collection.
			builder.setNegativeButton(R.string.finishProtocolCollection) { _, _ ->
				requireContext().alert(
				  R.string.finishProtocolCollectionConfirm,
				  init = ProtocolCommentDialog(this, protocolCollection)
				).show()
			}
			builder.setPositiveButton(R.string.continueProtocolCollection) { _, _ ->
				startProtocolCollection(protocolCollection)
			}
			builder.show()
		}
		serviceConnector.onResume()
		if (serviceConnector.isServiceRunning()) {
			// Re-registers the listener so that locations reach onNewLocation again after the
			// fragment was paused.
			serviceConnector.getServiceAsync(object : BackgroundLocationServiceConnector.OnServiceReadyCallback {
				override fun onServiceReady(serviceAdapter: BackgroundLocationServiceConnector.ServiceAdapter) {
					serviceAdapter.setOnNewLocationListener(this@MapFragment)
				}
			})
		}
		val shouldToggleProtocolCollection = PreferenceManager.getDefaultSharedPreferences(
		  requireContext()
		).getBoolean(UserRepository.PREF_TOGGLE_PROTOCOLCOLLECTION, false)
		// The flag is reset before toggling, so a request stored in preferences triggers only one
		// toggle.
		if (shouldToggleProtocolCollection) {
			PreferenceManager.getDefaultSharedPreferences(requireContext())
			  .edit {
				  putBoolean(
					UserRepository.PREF_TOGGLE_PROTOCOLCOLLECTION,
					false
				  )
			  }
			toggleProtocolCollection()
		}

		binding.mapView.setCanRotateMap(prefs.getBoolean(UserRepository.PREF_CAN_ROTATE_MAP, false))

		val loadWays = prefs.getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false)
		val showTasks =
		  prefs.getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false)
		val selectedLayers = prefs.getStringSet(
		  UserRepository.PREF_SELECTED_LAYER_LIST,
		  setOf("-1")
		)?.map { it.toInt() } ?: emptyList()
		val selectedMemberGroupId = prefs.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")

		// Lists are compared by content. For example, if showWays is cached as false and the
		// preference is now true, the fields are updated and the data is reloaded once.
		if (showWays != loadWays || this.selectedLayers != selectedLayers ||
		  this.selectedMemberGroupId != selectedMemberGroupId ||
		  this.showTasks != showTasks
		) {
			this.showWays = loadWays
			this.showTasks = showTasks
			this.selectedLayers = selectedLayers
			this.selectedMemberGroupId = selectedMemberGroupId
			loadServiceObjectsAndTasks()
		}

		val activity = requireActivity()
		// The location component is enabled only when permission is already granted; after a
		// request, onRequestPermissionsResult enables it.
		if (!hasFineLocationPermission(activity)) {
			requestFineLocationPermission(activity)
		} else {
			// Activate the MapboxMap LocationComponent to show user location
			binding.mapView.enableLocationComponent()
		}
		activity.startProtocolCollectionInfoJob(
		  binding.protocolCollectionInfoText,
		  viewModel.currentProtocolCollection
		)
	}

	/**
	 * Both parameters are passed unchanged to MapLayerClickListener, which runs once the view is
	 * ready.
	 */
	fun setMapLayer(
	  config: List<MapLayerConfig>? = null,
	  key: String? = null
	) {
		getViewAsync(MapLayerClickListener(config, this, key))
	}

	fun loadServiceObjectsAndTasksFromRoot() {
		loadServiceObjectsAndTasks()
	}

	/**
	 * The map view is created here and asked for map and style; when both are ready,
	 * onMapAndStyleReady enables the location component.
	 */
	override fun onCreateView(
	  inflater: LayoutInflater,
	  container: ViewGroup?,
	  savedInstanceState: Bundle?
	): View {
		_binding = FragmentMapBinding.inflate(inflater, container, false)
		binding.mapView.setOnSaveLoadLastLocationListener(this)

		binding.mapView.onCreate(savedInstanceState)
		binding.mapView.getMapAndStyleAsync(this)
		binding.mapView.setOnMapClickListener(this)
		return binding.root
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		binding.mapView.onSaveInstanceState(outState)
	}

	/**
	 * The request code is not checked: after any permission result, the location component is
	 * enabled whenever fine location permission is held.
	 */
	override fun onRequestPermissionsResult(
	  requestCode: Int, permissions: Array<out String>,
	  grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		if (PermissionUtils.hasFineLocationPermission(requireActivity())) {
			binding.mapView.enableLocationComponent()
		}
	}

	/**
	 * The popup menu needs a view to anchor to, so a transparent 1×1 view is added at the
	 * feature's screen position; a feature that is not a Point anchors at 0,0.
	 */
	override fun onMapTaskClick(
	  mapView: ServiceObjectMapView, it: Feature,
	  icon: Bitmap?
	): Boolean {
		binding.mapView.getMapAsync { mapboxMap ->
			val point = it.geometry() as? Point
			val position = point?.let { LatLng(it.latitude(), it.longitude()) }
			val screen = position?.let { mapboxMap.projection.toScreenLocation(it) }
			val v = View(mapView.context)
			val p = FrameLayout.LayoutParams(1, 1)
			p.leftMargin = screen?.x?.toInt() ?: 0
			p.topMargin = screen?.y?.toInt() ?: 0
			v.layoutParams = p
			v.setBackgroundColor(Color.TRANSPARENT)
			mapView.addView(v)
			taskPopupMenu = TaskPopupMenu(ContextThemeWrapper(context, R.style.MyPopupMenuStyle), v)

			taskPopupMenu?.setOnMenuItemClickListener { item ->
				when (item.itemId) {
					R.id.menu_info -> {
						val t = ContwiseTask(feature = it)
						// Simple tasks open natively by local id; other tasks open a web page
						// built from the editTaskUrl format with base URL, edit link, JWT, API key
						// and member group id, where a missing JWT or API key becomes "".
						if (t.simpleTask) {
							val intent =
							  Intent(requireContext(), TaskActivity::class.java)
							intent.putExtra("TaskId", t.localId)
							startActivity(intent)
						} else {
							val intent =
							  Intent(requireContext(), WebViewActivity::class.java)
							val jwt = PreferenceManager.getDefaultSharedPreferences(requireContext())
							  .getString(UserRepository.PREF_KEY_JWT, "")
							val apiKey =
							  viewModel.userRepository.authenticatedUser.value?.data?.mandatorApiKey
								?: ""
							val memberGroupId = selectedMemberGroupId
							intent.putExtra(
							  "HtmlContent",
							  getString(
								R.string.editTaskUrl, baseUrl, t.editLink, jwt, apiKey,
								memberGroupId
							  )
							)
							intent.putExtra("Title", getString(R.string.editTask))
							startActivity(intent)
						}
					}
					else -> return@setOnMenuItemClickListener false
				}
				true
			}
			taskPopupMenu?.show()
		}
		return true
	}

	/**
	 * Converts the point feature to screen coordinates on the map and opens the service object
	 * menu there.
	 */
	override fun onMapClick(mapView: ServiceObjectMapView, it: Feature, icon: Bitmap?): Boolean {
		binding.mapView.getMapAsync { mapboxMap ->
			val point = it.geometry() as? Point
			val position = point?.let { LatLng(it.latitude(), it.longitude()) }
			val screen = position?.let { mapboxMap.projection.toScreenLocation(it) }
			openServiceObjectPopupMenu(mapView, screen, it)
		}
		return true
	}

	/**
	 * Anchors the menu with a transparent 1×1 view placed 6 dp above the tapped point; a null
	 * screen position gives x 0 and y −6 dp.
	 */
	private fun openServiceObjectPopupMenu(
	  mapView: ServiceObjectMapView,
	  screen: PointF?, it: Feature
	) {
		val v = View(mapView.context)
		val p = FrameLayout.LayoutParams(1, 1)
		p.leftMargin = screen?.x?.toInt() ?: 0
		p.topMargin = (screen?.y?.toInt() ?: 0) - 6f.dpToPx()
		v.layoutParams = p
		v.setBackgroundColor(Color.TRANSPARENT)
		mapView.addView(v)
		objectPopupMenu = ServiceObjectPopupMenu(ContextThemeWrapper(context, R.style.MyPopupMenuStyle), v)
		objectPopupMenu?.setPreConfig(objectPopupMenuPreConfig)
		objectPopupMenu?.updateConfig()
		objectPopupMenu?.setOnMenuItemClickListener { item ->
			val serviceObject = ServiceObject(it, arrayListOf())
			when (item.itemId) {
				R.id.menu_create_task -> {
					// Only when the mandator exists and enables task templates is the web form
					// used; otherwise the task is created in ProtocolActivity for this object.
					if (mandator?.taskTemplatesEnabled == true) {
						val intent =
						  Intent(requireContext(), WebViewActivity::class.java)
						val jwt = prefs.getString(UserRepository.PREF_KEY_JWT, "")
						val apiKey =
						  viewModel.userRepository.authenticatedUser.value?.data?.mandatorApiKey
							?: ""
						val memberGroupId = PreferenceManager.getDefaultSharedPreferences(
						  requireContext()
						)
						  .getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")
						intent.putExtra("Title", getString(R.string.createNewTask))
						intent.putExtra(
						  "HtmlContent",
						  this@MapFragment.getString(
							R.string.newTaskUrl, baseUrl, jwt, apiKey, memberGroupId
						  )
						)
						startActivity(intent)
					} else {
						val intent =
						  Intent(requireContext(), ProtocolActivity::class.java)
						intent.putExtra("ServiceObjectId", serviceObject.id)
						intent.putExtra("NewTask", true)
						startActivity(intent)
					}
				}
				R.id.menu_create_protocol -> {
					val intent =
					  Intent(requireContext(), ProtocolActivity::class.java)
					intent.putExtra("ServiceObjectId", serviceObject.id)
					startActivity(intent)
				}
				R.id.menu_info -> {
					val intent =
					  Intent(requireContext(), ServiceObjectActivity::class.java)
					intent.putExtra("ServiceObjectId", serviceObject.id)
					startActivity(intent)
				}
				else -> return@setOnMenuItemClickListener false
			}
			true
		}
		objectPopupMenu?.show()
	}

	/**
	 * Polygons and line strings already arrive with a screen point, so they open the same menu
	 * without a projection step.
	 */
	override fun onClickPolygon(
	  mapView: ServiceObjectMapView,
	  it: Feature, pointf: PointF
	): Boolean {
		ServiceObject(it, arrayListOf())
		openServiceObjectPopupMenu(mapView, pointf, it)
		return true
	}

	override fun onClickLineString(
	  mapView: ServiceObjectMapView,
	  it: Feature, pointf: PointF
	): Boolean {
		ServiceObject(it, arrayListOf())
		openServiceObjectPopupMenu(mapView, pointf, it)
		return true
	}

	/**
	 * Returning false leaves info window clicks unhandled here.
	 */
	override fun onInfoWindowClick(mapView: ServiceObjectMapView, it: Feature): Boolean {
		return false
	}

	override fun onMapAndStyleReady(mapboxMap: MapboxMap, style: Style) {
		binding.mapView.enableLocationComponent()
	}

	/**
	 * Plain map taps are not consumed.
	 */
	override fun onMapClick(point: LatLng) = false

	/**
	 * Camera persistence is delegated to the view model, so the map view can restore the last
	 * position through loadLastCameraPosition.
	 */
	override fun saveLastCameraPosition(cameraPosition: CameraPosition) {
		viewModel.saveLastCameraPosition(cameraPosition)
	}

	override fun loadLastCameraPosition(): CameraPosition? {
		return viewModel.loadLastCameraPosition()
	}

	/**
	 * Opens the search screen filtered to the ids of all objects in the cluster, adding the last
	 * location when known.
	 */
	override fun onClickCluster(
	  mapView: ServiceObjectMapView,
	  it: List<Feature>
	): Boolean {
		val serviceObjects = it.map { ServiceObject(it, arrayListOf()) }
		val intent = Intent(requireContext(), ServiceSearchActivity::class.java)
		intent.action = "android.intent.action.SEARCH"
		intent.putIntegerArrayListExtra(
		  "ServiceObjectIdsFromCluster",
		  ArrayList(serviceObjects.map { it.id })
		)
		if (mapView.getLastLocation() != null) {
			intent.putExtra("Location", mapView.getLastLocation())
		}
		startActivity(intent)
		return true
	}

	/**
	 * Each feature is turned into a task to collect the local ids passed to the task list.
	 */
	override fun onClickTaskCluster(
	  mapView: ServiceObjectMapView,
	  it: List<Feature>
	): Boolean {
		val tasks = it.map { ContwiseTask(feature = it) }
		val intent = Intent(requireContext(), TaskListActivity::class.java)
		intent.putIntegerArrayListExtra("TaskIds", ArrayList(tasks.map { it.localId }))
		startActivity(intent)
		return true
	}

	override fun onTaskInfoWindowClick(mapView: ServiceObjectMapView, it: Feature): Boolean {
		return false
	}

	/**
	 * Returns the stored open collection only when none is currently active; with an active
	 * collection, or with no stored one, the result is null and onResume shows no dialog.
	 */
	private fun getOpenProtocolCollectionIfExists(): ProtocolCollection? {
		val protocolCollection = viewModel.getLastOpenProtocolCollection()
		if (viewModel.currentProtocolCollection.value == null && protocolCollection != null) {
			return protocolCollection
		}
		return null
	}

	/**
	 * Throws ClassCastException when the host activity is not a RootActivity.
	 */
	private val rootActivity: RootActivity
		get() = requireActivity() as RootActivity

	/**
	 * Stops the info text job that onResume started.
	 */
	override fun onPause() {
		binding.mapView.onPause()
		serviceConnector.onPause()
		rootActivity.stopProtocolCollectionInfoJob()
		super.onPause()
	}

	override fun onStop() {
		binding.mapView.onStop()
		serviceConnector.onStop()
		super.onStop()
	}

	override fun onLowMemory() {
		super.onLowMemory()
		binding.mapView.onLowMemory()
	}

	/**
	 * The binding is cleared only after the map view and connector are destroyed, because both
	 * calls need it.
	 */
	override fun onDestroy() {
		binding.mapView.onDestroy()
		serviceConnector.onDestroy()
		super.onDestroy()
		_binding = null
	}

	override fun onStart() {
		super.onStart()
		binding.mapView.onStart()
		serviceConnector.onStart()
	}

	/**
	 * Locations count only while a collection is active and non-null. Each one is stored in the
	 * view model, then drawn: appended to an existing line, or the whole line is shown from the
	 * view model when none is drawn yet.
	 */
	override fun onNewLocation(location: Location?) {
		val protocolCollection = viewModel.currentProtocolCollection.value
		if (protocolCollection != null) {
			if (location != null) {
				val position = Position(location.latitude, location.longitude)
				viewModel.addPointToProtocolCollectionLine(
				  protocolCollection.id,
				  position
				)
				getViewAsync {
					binding.mapView.apply {
						if (getProtocolCollectionLine() != null) {
							addProtocolCollectionPoint(position)
						} else {
							showProtocolCollectionLine(viewModel.getCurrentProtocolCollectionLine())
						}
					}
				}
			}
		}
	}
}
