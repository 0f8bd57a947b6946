/*
 * Runs the app's main screen: a view pager with the dashboard page at index 0 and the map page at
 * index 1, a navigation drawer whose items open other activities, and dialogs for update notices,
 * map layer choice and upload synchronization. onCreate connects the view models' LiveData (master
 * resource, mandator, user, tasks) to drawer item visibility, the active map layer and the badges.
 * onResume rereads preferences such as the partner company token and the developer flag, then
 * rebuilds the drawer. The selected map layer index is shared by the master resource observer, the
 * layer dialog and preferences, and always counts positions in a list with "default" and "ortho"
 * inserted at 0 and 1. Notification extras are handled both on creation and in onNewIntent.
 */
package at.torvaria.infra.viewcontroller.root

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.MenuCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.baselibrary.dao.model.config.MasterConfig
import at.torvaria.baselibrary.dao.model.resource.MapLayerConfig
import at.torvaria.baselibrary.extenstion.parseToUriOrNull
import at.torvaria.baselibrary.util.hasFineLocationPermission
import at.torvaria.baselibrary.util.requestFineLocationPermission
import at.torvaria.infra.R
import at.torvaria.infra.controller.PartnerCompanyActivity
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.dao.util.ListType
import at.torvaria.infra.dao.util.LoginHelper
import at.torvaria.infra.databinding.ActivityRootBinding
import at.torvaria.infra.extension.isGpsEnabled
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.service.AppDeeplinkKeys
import at.torvaria.infra.updatemanager.AppSiren
import at.torvaria.infra.updatemanager.AppSirenModel
import at.torvaria.infra.view.AppUpdateInfoDialog
import at.torvaria.infra.view.component.RootPageAdapter
import at.torvaria.infra.view.map.CustomSyncDialog
import at.torvaria.infra.viewcontroller.dashboard.home.DashboardHomeFragment
import at.torvaria.infra.viewcontroller.dashboard.home.DashboardHomeViewModel
import at.torvaria.infra.viewcontroller.login.LoginActivity
import at.torvaria.infra.viewcontroller.login.PushNotificationViewModel
import at.torvaria.infra.viewcontroller.map.MapFragment
import at.torvaria.infra.viewcontroller.map.MapViewModel
import at.torvaria.infra.viewcontroller.profile.PartnerCompanyProfileActivity
import at.torvaria.infra.viewcontroller.profile.ProfileActivity
import at.torvaria.infra.viewcontroller.protocol.ProtocolListActivity
import at.torvaria.infra.viewcontroller.setting.DeveloperOptionsActivity
import at.torvaria.infra.viewcontroller.setting.SettingsActivity
import at.torvaria.infra.viewcontroller.task.TaskListActivity
import at.torvaria.library.storehouse.ResponseListener
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.mapbox.mapboxsdk.Mapbox
import kotlinx.coroutines.launch
import mu.KLogging
import java.util.UUID

/**
 * A single onNavigationItemSelected serves both the drawer's NavigationView listener and the
 * BottomNavigationView listener, because the class implements both interfaces.
 */
class RootActivity :
    BaseLKodeinAppCompatActivity<ActivityRootBinding>(),
    NavigationView.OnNavigationItemSelectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    companion object : KLogging()
    /**
     * Extra keys that handleNotificationIntent reads from an incoming intent's extras bundle.
     */
    class NotificationIntentParameter {
        companion object {
            const val TITLE = "title"
            const val BODY = "body"
            const val LINK = "link"
            const val DEEPLINK = "deeplink"
        }
    }

    /**
     * The four view models are resolved through Kodein against this activity, cast to
     * FragmentActivity, so their instances are tied to this activity's context.
     */
    internal val viewModel: RootViewModel by with(this as FragmentActivity).instance()
    private val pushNotificationViewModel: PushNotificationViewModel by with(this as FragmentActivity).instance()
    private val mapViewModel: MapViewModel by with(this as FragmentActivity).instance()
    private val dashboardHomeViewModel: DashboardHomeViewModel by with(this as FragmentActivity).instance()
    private val baseUrl: String by instance<String>("basePath")
    /**
     * onCreate hands this helper the push notification view model and this activity as context
     * before any login call is made.
     */
    private val loginHelper: LoginHelper by instance()

    /**
     * Read through the binding on each access. It is used both as the support action bar and as
     * the anchor for the drawer toggle.
     */
    private val myToolbar: Toolbar
        get() = binding.includeRoot.includeToolbar.toolbar

    override fun inflateBinding(): ActivityRootBinding {
        return ActivityRootBinding.inflate(layoutInflater)
    }

    /**
     * Default shared preferences, assigned in onCreate. onResume and updateNavMenu read it, so it
     * must be set before either one runs.
     */
    internal lateinit var pref: SharedPreferences
    /**
     * Set by the user observer, and reset to null when the LiveData value is null. Passed as the
     * "data" extra to ProfileActivity from the header image and the drawer item.
     */
    var user: InfraUser? = null
    lateinit var dashboardHomeFragment: DashboardHomeFragment
    lateinit var mapFragment: MapFragment
    lateinit var adapter: RootPageAdapter
    /**
     * Launched by the sync dialog's category buttons. Whatever the result, synchronize runs again
     * on return, so the dialog reopens with counts recomputed from the view model.
     */
    private val getActivityResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        synchronize()
    }
    /**
     * The callback is empty, so the user's answer to the notification permission prompt is not
     * acted on here.
     */
    private val requestNotificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Mapbox must be initialised before any map view exists, so this call comes before
        // MapFragment is created below.
        Mapbox.getInstance(this)
        setSupportActionBar(myToolbar)

        // The dialog only offers a shortcut to the system location settings. Cancel does nothing,
        // and startup goes on either way.
        if (!isGpsEnabled()) {
            // show popup if gps is not enabled
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.info)
            builder.setMessage(R.string.locationNotEnabled)
            builder.setNegativeButton(R.string.cancel) { _, _ -> }
            builder.setPositiveButton(R.string.openSettings) { _, _ ->
                val intent = Intent(ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }

            builder.show()
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu) on, so older
        // devices skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkNotificationPermission()
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this)
        loginHelper.setPushNotificationViewModel(pushNotificationViewModel)
        loginHelper.context = this

        // The order added below fixes the page indices. Dashboard is 0 and map is 1, which
        // nav_home, nav_map, showMap and onResume rely on.
        dashboardHomeFragment = DashboardHomeFragment.newInstance(pref, dashboardHomeViewModel)
        mapFragment = MapFragment.newInstance(mapViewModel)
        adapter = RootPageAdapter(this, supportFragmentManager)

        binding.includeRoot.viewPager.adapter = adapter

        adapter.addFragments(
            listOf(
                RootPageAdapter.DataFragment(
                    dashboardHomeFragment,
                    0
                ),
                RootPageAdapter.DataFragment(
                    mapFragment,
                    0
                )
            )
        )

        // The toggle links the toolbar's drawer icon to the drawer layout. syncState sets the icon
        // to match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            myToolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        viewModel.syncPushNotifications()

        binding.navView.setNavigationItemSelectedListener(this)
        // The header is inflated here so that getHeaderView(0) in the two listeners below returns
        // this layout.
        binding.navView.inflateHeaderView(R.layout.map_nav_header_layout)

        //close nav drawer by closeButton
        binding.navView.getHeaderView(0).findViewById<AppCompatImageView>(R.id.imageView_close)
            .setOnClickListener {
                binding.drawerLayout.closeDrawer(GravityCompat.START, true)
            }

        // open profile by clicking on profileImage in navheader
        binding.navView.getHeaderView(0).findViewById<AppCompatImageView>(R.id.imageView_profile)
            .setOnClickListener {
                // Chooses the target by state at click time. A loaded user opens their profile.
                // Otherwise a partner company token that is neither empty nor the literal string
                // "null" opens the partner company profile. Otherwise the login screen opens as
                // single top.
                val user = this.user
                when {
                    user != null -> {
                        val intent = Intent(this, ProfileActivity::class.java)
                        intent.putExtra("data", user)

                        startActivity(intent)
                    }
                    // partnerCompanyToken is refreshed from preferences in onResume. A stored
                    // literal "null" counts as no token here, as it does in updateNavMenu.
                    !this.partnerCompanyToken.isNullOrEmpty() && this.partnerCompanyToken != "null" -> {
                        val intent = Intent(this, PartnerCompanyProfileActivity::class.java)
                        startActivity(intent)
                    }
                    else -> {
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(intent)
                    }
                }
            }

        //Hide task badge
        binding.navView.menu.findItem(R.id.nav_task)?.actionView?.visibility = View.GONE

        //Hide synchronize badge
        binding.navView.menu.findItem(R.id.nav_synchronize)?.actionView?.visibility = View.GONE

        // Marks the dashboard entry as current, matching page 0 that the view pager shows first.
        binding.navView.menu.findItem(R.id.nav_home).isChecked = true

        // Only shows the developer group here. onResume sets its visibility both ways from the
        // same preference on every resume.
        if (pref.getBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false)) {
            isVisibleByMenId(R.id.group_developer, true)
        }

        // The unique ID is generated once, when the stored value is missing or empty, and
        // persisted. Later launches reuse the stored value.
        var uniqueIDvalue =
            PreferenceManager.getDefaultSharedPreferences(this).getString(UserRepository.PREF_UNIQUE_ID, "") //get UniqueID

        if (uniqueIDvalue.isNullOrEmpty()) {
            uniqueIDvalue = UUID.randomUUID().toString()
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(UserRepository.PREF_UNIQUE_ID, uniqueIDvalue).apply()
        }

        // The callback gets a helper and a result. On Success an update dialog is shown whose
        // update button opens the app store through the helper. The skip button is visible only
        // when the update rule is RELAXED. Errors are only logged.
        AppSiren.singleton().wail { helper, result ->
            when (result) {
                is AppSiren.Result.Success -> {
                    val dialog = AppUpdateInfoDialog(this)
                    dialog.setClickListenerByUpdateButton {
                        helper.launchAppStore()
                        dialog.dismiss()
                    }

                    dialog.setClickListenerBySkipButton {
                        dialog.dismiss()
                    }

                    val isRelaxedRule = result.item.updateRule == AppSirenModel.UpdateRule.RELAXED
                    dialog.showSkipButton = isRelaxedRule

                    dialog.show()
                }
                is AppSiren.Result.Error -> logger.error(result.error.asException()) { "AppSiren Error" }
            }
        }

        // A stored index into the combined layer list built below, with "default" at 0 and "ortho"
        // at 1. It falls back to 0 when nothing is stored.
        selectedMapLayer = pref.getInt(UserRepository.PEEF_SELECTED_MAP_LAYER, 0)

        viewModel.masterResource.observe(this@RootActivity) { responseListener ->

            when (responseListener) {
                null -> Unit
                is ResponseListener.Loading -> Unit
                is ResponseListener.Error -> Unit
                is ResponseListener.Success -> {
                    val data: MasterConfig? = responseListener.response.data
                    if (data == null) return@observe
                    // Worked example: if getAvailableLayers yields one pair ("a", "A"), the list
                    // becomes default, ortho, a. A stored index of 2 picks "a", and a stored index
                    // of 5 is out of range and falls back to "default".
                    val availableLayers = data.layerconfig1.getAvailableLayers().toMutableList()
                    val mapLayerNavItem = binding.navView.menu.findItem(R.id.nav_map_layer)

                    // The map layer entry is shown only once master data has arrived successfully.
                    // Loading and error states leave the menu unchanged.
                    mapLayerNavItem?.isVisible = true
                    availableLayers.add(0, "default" to getString(R.string.defaultMobileLayer))
                    availableLayers.add(1, "ortho" to getString(R.string.orthoMapLayer))

                    val layerName = if (selectedMapLayer > availableLayers.size - 1) {
                        "default"
                    } else {
                        availableLayers[selectedMapLayer].first
                    }

                    when {
                        // "default" calls setMapLayer with no arguments and "ortho" passes null
                        // plus the name. Any other name looks up its layer configs by name, and
                        // nothing is applied if that lookup returns null.
                        layerName == "default" -> mapFragment.setMapLayer()
                        layerName == "ortho" -> mapFragment.setMapLayer(null, layerName)
                        else -> {
                            val layers: List<MapLayerConfig>? =
                                viewModel.masterResource.value?.data?.layerconfig1?.getLayers(layerName)
                            layers?.let {
                                mapFragment.setMapLayer(it)
                            }
                        }
                    }
                }
            }
        }
        // On success the protocol list entry is always shown, while the protocol collection,
        // roadblock and task entries follow the mandator's three flags. A null payload leaves the
        // menu as it was.
        viewModel.mandator.observe(this@RootActivity) { responseListener ->

            when (responseListener) {
                null -> Unit
                is ResponseListener.Loading -> Unit
                is ResponseListener.Error -> Unit
                is ResponseListener.Success -> {
                    val data: Mandator? = responseListener.response.data
                    if (data == null) return@observe

                    val toUsItem = binding.navView.menu.findItem(R.id.nav_protocol_list)
                    toUsItem?.isVisible = true

                    if (data.protocolCollectionEnabled) {
                        val toUsItem = binding.navView.menu.findItem(R.id.nav_protocolCollection_list)
                        toUsItem?.isVisible = true
                    } else {
                        val toUsItem = binding.navView.menu.findItem(R.id.nav_protocolCollection_list)
                        toUsItem?.isVisible = false
                    }

                    if (data.trackmanagementClosure) {
                        val toUsItem = binding.navView.menu.findItem(R.id.nav_roadblock_list)
                        toUsItem?.isVisible = true
                    } else {
                        val toUsItem = binding.navView.menu.findItem(R.id.nav_roadblock_list)
                        toUsItem?.isVisible = false
                    }

                    if (data.taskManagementEnabled) {
                        val toUsItem = binding.navView.menu.findItem(R.id.nav_task)
                        toUsItem?.isVisible = true
                    } else {
                        val toUsItem = binding.navView.menu.findItem(R.id.nav_task)
                        toUsItem?.isVisible = false
                    }
                }
            }
        }

        // A null value clears the cached user and defers work until the binding is ready. A
        // successful load caches the user and binds the header through RootHeaderClickBinder.
        // Loading and error states keep the previous user.
        viewModel.user.observe(this@RootActivity) { responseListener ->

            if (responseListener == null) {
                user = null
                // This runs once the binding is ready.
                getBindingAsync(UpdateTilesOnBinding(this))
                return@observe
            }

            when (responseListener) {
                is ResponseListener.Loading -> Unit
                is ResponseListener.Error -> Unit
                is ResponseListener.Success -> {
                    val data = responseListener.response.data
                    user = data
                    getBindingAsync(RootHeaderClickBinder(this, data))
                }

            }
        }

        // Stored data version, or 0 on a fresh install.
        val v = pref.getInt(UserRepository.PREF_DATA_VERSION_NUMBER, 0)
        // Guarded by savedInstanceState, so recreating the activity, such as after rotation, does
        // not rerun the login or the initial load.
        if (savedInstanceState == null) {
            if (v < 92) {
                // Data from an older version: log in once more with the stored credentials
                val username: String =
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(UserRepository.PREF_KEY_USERNAME, "") ?: ""
                val password =
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(UserRepository.PREF_KEY_PASSWORD, "") ?: ""
                val jwt = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(UserRepository.PREF_KEY_JWT, "") ?: ""

                // The completion callback is empty, and the version is written as 92 straight
                // after the call. This branch therefore runs once, and it does not call
                // loadInitialData.
                loginHelper.login(
                    username, password, jwt,
                    lifecycleScope, false
                ) {}
                pref.edit().putInt(UserRepository.PREF_DATA_VERSION_NUMBER, 92).apply()
            } else {
                // Newer data skips the login and loads initial data with the configured API key
                // and master resource ID.
                val apiKey = getString(R.string.appConfigApiKey)
                val id = resources.getInteger(R.integer.appConfigMasterResourceId)
                viewModel.loadInitialData(apiKey, id)
            }
        }

        // The badge counts only tasks whose state is open or in progress. For example, one open
        // task, one in progress and one in any other state show "2". A null list counts as empty.
        viewModel.tasks.observe(this@RootActivity) { responseListener ->

            when (responseListener) {
                null -> Unit
                is ResponseListener.Loading -> Unit
                is ResponseListener.Error -> Unit
                is ResponseListener.Success -> {
                    val data: List<ContwiseTask> = responseListener.response.data ?: emptyList()

                    val tasks =
                        data.filter { it.state == ContwiseTask.WORKFLOW_STATUS_OPEN || it.state == ContwiseTask.WORKFLOW_STATUS_inProgress }
                    if (tasks.isNotEmpty()) {
                        val menuItemView = LayoutInflater.from(this).inflate(R.layout.badge, null) as RelativeLayout
                        val counterView = menuItemView.findViewById<TextView>(R.id.counter)
                        counterView.text = tasks.size.toString()

                        // Each update replaces the item's action view with a freshly inflated
                        // badge. When nothing is pending, the existing view is only hidden.
                        binding.navView.menu.findItem(R.id.nav_task).actionView =
                            menuItemView
                    } else {
                        binding.navView.menu.findItem(R.id.nav_task)?.actionView?.visibility = View.GONE
                    }
                }
            }
        }

        // Handles the extras of the intent that launched the activity. Later intents arrive
        // through onNewIntent.
        handleNotificationIntent(intent)
    }

    /**
     * Called when an intent is delivered to this existing instance, so a notification tap reaches
     * the same handling as at launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleNotificationIntent(intent)
    }

    /**
     * The link and the deeplink are handled independently. A link that parses to a Uri opens with
     * ACTION_VIEW, and a deeplink is then still processed. Missing extras or a null intent do
     * nothing. An unrecognised deeplink is logged, TOKEN opens the partner company page in
     * WebViewActivity, and other known keys are ignored.
     */
    private fun handleNotificationIntent(intent: Intent?) {
        val title: String? = intent?.extras?.getString(NotificationIntentParameter.TITLE)
        val body: String? = intent?.extras?.getString(NotificationIntentParameter.BODY)
        val link: Uri? = intent?.extras?.getString(NotificationIntentParameter.LINK)?.parseToUriOrNull()
        val deeplink: String? = intent?.extras?.getString(NotificationIntentParameter.DEEPLINK)

        link?.let {
            val intentView = Intent(Intent.ACTION_VIEW, link)
            startActivity(intentView)
        }

        if (deeplink.isNullOrEmpty()) return

        val deeplinkKey = AppDeeplinkKeys.from(deeplink)
        if (deeplinkKey == null) {
            logger.info { "Deeplink wasn't recognised" }
            return
        }

        when (deeplinkKey) {
            AppDeeplinkKeys.TOKEN -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("HtmlContent", getString(R.string.partnerCompanyUrl))
                startActivity(intent)
            }
            else -> Unit
        }
    }

    /**
     * Called from onResume. It reads the same three pending lists that synchronize uses, so the
     * badge and the dialog agree on counts at that moment.
     */
    fun showSynchronizeBadge() {
        val protocols = viewModel.getNewProtocols()
        val protocolCollections = viewModel.getNewProtocolCollections()
        val roadblocks = viewModel.getNewRoadblocks()

        // The badge shows the total of pending protocols, protocol collections and roadblocks.
        // Example: 2 + 1 + 0 shows "3".
        val sumProCol = protocols.size + protocolCollections.size + roadblocks.size

        if (sumProCol > 0) {
            // Like the task badge, this inflates a new badge view each time rather than updating
            // an existing one.
            val menuItemView = LayoutInflater.from(this).inflate(R.layout.badge, null) as RelativeLayout

            val synckItem = binding.navView.menu.findItem(R.id.nav_synchronize)
            val counterView = menuItemView.findViewById<TextView>(R.id.counter)
            counterView.text = sumProCol.toString()
            synckItem?.actionView = menuItemView
        } else {
            binding.navView.menu.findItem(R.id.nav_synchronize)?.actionView?.visibility = View.GONE
        }
    }

    /**
     * Reads the LiveData's current value rather than the user field. It can be non-null before the
     * observer has run, and it stays null until a load has produced data.
     */
    val currentUser: InfraUser?
        get() = viewModel.user.value?.data

    /**
     * Group dividers are enabled so the options menu shows separators between its item groups.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.options_menu, menu)
        MenuCompat.setGroupDividerEnabled(menu, true)
        return true
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does back reach the default
     * handling.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Checks the drawer's map entry and switches to page 1, where MapFragment was added.
     */
    fun showMap() {
        binding.navView.menu.findItem(R.id.nav_map).isChecked = true
        binding.includeRoot.viewPager.currentItem = 1
    }

    /**
     * Only the settings item is handled. The method always returns false, even after starting
     * SettingsActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.nav_setting_2) {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        return false
    }

    /**
     * Sets visibility on every top-level drawer item whose group ID equals res_id. Items nested in
     * submenus are not visited.
     */
    fun isVisibleByMenId(res_id: Int, isVisible: Boolean) {
        val nav_Menu = binding.navView.menu
        val c = nav_Menu.size()
        for (i in 0 until c) {
            val item: MenuItem = nav_Menu.getItem(i)
            if (item.groupId == res_id) {
                item.isVisible = isVisible
            }
        }
    }

    /**
     * Only nav_home and nav_map return true, so only those entries become the checked item.
     * Handled entries that start an activity return false and leave the drawer open. Unknown IDs
     * close the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_login -> {
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                this.startActivity(intent)
            }

            R.id.nav_profile -> {
                val intent = Intent(this, ProfileActivity::class.java)
                intent.putExtra("data", user)
                this.startActivity(intent)
            }

            R.id.nav_profile_partnercompany -> {
                // Checks only for null. onResume stores "" when no token is saved, so an empty
                // token still passes this check.
                if (partnerCompanyToken != null) {
                    val intent = Intent(this, PartnerCompanyProfileActivity::class.java)
                    intent.putExtra("partnerCompanyToken", partnerCompanyToken)
                    this.startActivity(intent)
                }
            }

            R.id.nav_partnercompany -> {
                if (partnerCompanyToken != null) {
                    this.startActivity(Intent(this, PartnerCompanyActivity::class.java))
                }
            }

            R.id.nav_home -> {
                binding.includeRoot.viewPager.currentItem = 0
                return true
            }

            R.id.nav_map -> {
                binding.includeRoot.viewPager.currentItem = 1
                return true
            }

            // Shows nothing if the master resource has not loaded data yet, because the dialog
            // builder returns early on null.
            R.id.nav_map_layer -> {
                showLayerSelectionDialog()
            }

            R.id.nav_roadblock_list -> {
                val intent = Intent(this, ProtocolListActivity::class.java)
                intent.putExtra("ListType", ListType.roadblock)
                startActivity(intent)
            }

            R.id.nav_task -> {
                val intent = Intent(this, TaskListActivity::class.java)
                startActivity(intent)
            }

            R.id.nav_protocol_list -> {
                val intent = Intent(this, ProtocolListActivity::class.java)
                intent.putExtra("ListType", ListType.protocol)
                startActivity(intent)
            }

            R.id.nav_protocolCollection_list -> {
                val intent = Intent(this, ProtocolListActivity::class.java)
                intent.putExtra("ListType", ListType.protocolCollection)
                startActivity(intent)
            }

            R.id.nav_synchronize -> {
                synchronize()
            }

            R.id.nav_setting -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }

            R.id.nav_setting_2 -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }

            R.id.nav_help -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("Title", getString(R.string.help))
                intent.putExtra("HtmlContent", getString(R.string.helpLink))
                startActivity(intent)
            }

            R.id.nav_dataprotection -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/php/datenschutz,22860.html"))
                startActivity(browserIntent)
            }

            R.id.nav_impressum -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/php/impressum,22861.html"))
                startActivity(browserIntent)
            }
            R.id.nav_developer -> {
                startActivity(Intent(this, DeveloperOptionsActivity::class.java))
            }

            else -> {
                binding.drawerLayout.closeDrawer(GravityCompat.START, true)
                return false
            }
        }

        return false
    }

    /**
     * The index into the combined layer list. The master resource observer, the layer dialog and
     * the PEEF_SELECTED_MAP_LAYER preference all share it.
     */
    internal var selectedMapLayer = 0
    /**
     * Builds the same combined list as the master resource observer, with "default" and "ortho"
     * first. Tapping an entry updates selectedMapLayer at once, but the index is written to
     * preferences and applied to the map only when OK is pressed.
     */
    private fun showLayerSelectionDialog() {
        val availableLayers = viewModel.masterResource.value?.data?.layerconfig1?.getAvailableLayers()
        val mutableList = availableLayers?.toMutableList()
        mutableList?.add(0, "default" to getString(R.string.defaultMobileLayer))
        mutableList?.add(1, "ortho" to getString(R.string.orthoMapLayer))

        mutableList?.let { layers ->
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)

            builder.setTitle(R.string.selectMapLayer)
            val layerNames = layers.map { it.second }
            // Clamps an index carried over from a longer list back to "default" so the preselected
            // choice is a valid position.
            if (selectedMapLayer > layers.size - 1) selectedMapLayer = 0
            builder.setSingleChoiceItems(layerNames.toTypedArray(), selectedMapLayer) { _, which -> selectedMapLayer = which }

            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(UserRepository.PEEF_SELECTED_MAP_LAYER, selectedMapLayer).apply()

                logger.info { "selected layer $selectedMapLayer" }

                val layerName = layers[selectedMapLayer].first

                // This lookup shadows the outer list. It is consulted only for names other than
                // "default" and "ortho", and nothing is applied when it returns null.
                val layers: List<MapLayerConfig>? = viewModel.masterResource.value?.data?.layerconfig1?.getLayers(layerName)

                when {
                    layerName == "default" -> mapFragment.setMapLayer()
                    layerName == "ortho" -> mapFragment.setMapLayer(null, layerName)
                    layers != null -> mapFragment.setMapLayer(layers)
                }
            }

            builder.setNegativeButton(android.R.string.cancel, null)

            builder.create().show()
        }
    }

    /**
     * Takes a snapshot of the three pending lists and builds the dialog from it. Each non-empty
     * category gets a button that opens its list screen through getActivityResult, and returning
     * from that screen calls synchronize again. With all three lists empty, the no-upload message
     * is shown instead.
     */
    private fun synchronize() {
        val protocols = viewModel.getNewProtocols()
        val protocolCollections = viewModel.getNewProtocolCollections()
        val roadblocks = viewModel.getNewRoadblocks()
        val dialog = CustomSyncDialog(this).apply {
            this.window?.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            if (protocols.isEmpty() && protocolCollections.isEmpty() && roadblocks.isEmpty()) {
                setText(R.string.syncMessageNoUpload)
            } else {
                setText(R.string.syncMessage)
            }

            setTitleText(R.string.info)

            if (protocolCollections.isNotEmpty()) {
                setProtocolCollectionButton("${protocolCollections.size} ${getString(R.string.oneOrMoreCollectiveProtocol)}") {
                    val intent = Intent(this@RootActivity, ProtocolListActivity::class.java)
                    intent.putExtra("ListType", ListType.protocolCollection)
                    getActivityResult.launch(intent)
                    dismiss()
                }
            }

            if (protocols.isNotEmpty()) {
                // Counts tasks affected by pending protocols: each protocol with createTask counts
                // as one, plus the size of its finishTaskIds. For example, two creating protocols
                // and finish lists of sizes 1 and 3 give 2 + 4 = 6.
                val tasksCreatedCount = protocols.count { it.createTask }
                val tasksClosedCount = protocols.sumOf { it.finishTaskIds?.size ?: 0 }
                val tasksCount = tasksCreatedCount + tasksClosedCount
                if (tasksCount > 0) {
                    setTaskText("$tasksCount ${getString(R.string.oneOrMoreTask)}")
                }

                setProtocolButton("${protocols.size} ${getString(R.string.oneOrMoreProtocol)}") {
                    val intent = Intent(this@RootActivity, ProtocolListActivity::class.java)
                    intent.putExtra("ListType", ListType.protocol)
                    getActivityResult.launch(intent)
                    dismiss()
                }
            }

            if (roadblocks.isNotEmpty()) {
                setRoadblockButton("${roadblocks.size} ${getString(R.string.oneOrMoreRoadblock)}") {
                    val intent = Intent(this@RootActivity, ProtocolListActivity::class.java)
                    intent.putExtra("ListType", ListType.roadblock)
                    getActivityResult.launch(intent)
                    dismiss()
                }
            }

            setNegativeButton(R.string.cancel) {
                dismiss()
            }

            // Runs in lifecycleScope, so the work stops if the activity is destroyed. Copies of
            // the snapshot lists are passed along with the dialog itself. After
            // viewModel.synchronize returns, the dialog switches to its success state and loses
            // both buttons.
            setPositiveButton(R.string._continue) {
                this@RootActivity.lifecycleScope.launch {
                    viewModel.synchronize(this@RootActivity, protocols.toList(), protocolCollections.toList(), roadblocks.toList(), this@apply)
                    this@apply.setSuccessText()
                    this@apply.showCloseImage()
                    this@apply.removeNegativeButton()
                    this@apply.removePositiveButton()
                }
            }
        }

        dialog.show()
    }

    /**
     * onStart only delegates to super.
     */
    override fun onStart() {
        super.onStart()
    }

    /**
     * Asks again for fine location on every resume while it is not granted. It rereads the partner
     * company token before updateNavMenu, which depends on it. It applies the developer flag in
     * both directions, refreshes the sync badge, and jumps to the map page when
     * PREF_TOGGLE_PROTOCOLCOLLECTION is set.
     */
    override fun onResume() {
        super.onResume()
        if (!hasFineLocationPermission(this)) {
            requestFineLocationPermission(this)
        }
        partnerCompanyToken = pref.getString(UserRepository.PREF_PARTNER_COMPANY_TOKEN, "")
        updateNavMenu()
        isVisibleByMenId(
            R.id.group_developer,
            pref.getBoolean(UserRepository.PREF_KEY_IS_DEVELOPER_MODE_ACTIVE, false)
        )
        showSynchronizeBadge()

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(UserRepository.PREF_TOGGLE_PROTOCOLCOLLECTION, false)) {
            showMap()
        }
        // The local user loads into viewModel.user. currentUser reads its current value, so the check
        // below sees whatever was there before this load finishes.
        viewModel.loadLocalUser()
        if (currentUser == null) {
            binding.includeRoot.viewPager.currentItem = 0
        }
    }

    /**
     * The body runs once the binding is ready and reads currentUser and the token at that time.
     * Without a user, member entries are hidden and the login entry is shown, unless a usable
     * partner token exists, which shows the partner entries and hides login. With a user, the
     * partner entries are hidden. In both cases the dashboard's partner company tile is updated.
     */
    fun updateNavMenu() {
        getBindingAsync {
            val user = currentUser
            val partnerCompanyToken = partnerCompanyToken
            if (user == null) {
                binding.navView.menu.findItem(R.id.nav_map).isVisible = false
                binding.navView.menu.findItem(R.id.nav_login).isVisible = true
                binding.navView.menu.findItem(R.id.nav_profile).isVisible = false
                binding.navView.menu.findItem(R.id.nav_protocol_list).isVisible = false
                binding.navView.menu.findItem(R.id.nav_protocolCollection_list).isVisible = false
                binding.navView.menu.findItem(R.id.nav_task).isVisible = false
                binding.navView.menu.findItem(R.id.nav_roadblock_list).isVisible = false

                val partnerCompanyName = pref.getString(UserRepository.PREF_PARTNER_COMPANY_NAME, null)

                if (!partnerCompanyToken.isNullOrEmpty() && partnerCompanyToken != "null") {
                    binding.navView.menu.findItem(R.id.nav_profile_partnercompany).isVisible = true
                    binding.navView.menu.findItem(R.id.nav_partnercompany).isVisible = true
                    // Falls back to a fixed title when no partner company name is stored.
                    binding.navView.menu.findItem(R.id.nav_partnercompany).title = partnerCompanyName ?: "Loipenstatus"
                    binding.navView.menu.findItem(R.id.nav_login).isVisible = false
                } else {
                    binding.navView.menu.findItem(R.id.nav_profile_partnercompany).isVisible = false
                    binding.navView.menu.findItem(R.id.nav_partnercompany).isVisible = false
                }
            } else {
                binding.navView.menu.findItem(R.id.nav_map).isVisible = true
                binding.navView.menu.findItem(R.id.nav_profile_partnercompany).isVisible = false
                binding.navView.menu.findItem(R.id.nav_partnercompany).isVisible = false
                binding.navView.menu.findItem(R.id.nav_login).isVisible = false
                binding.navView.menu.findItem(R.id.nav_profile).isVisible = true
            }

            dashboardHomeFragment.updateTilePartnercompany(user)
        }
    }

    /**
     * Exposes the token as read in the latest onResume, or null before the first resume.
     */
    fun getPartnerCompanyToken(): String? {
        return partnerCompanyToken
    }

    /**
     * Set from preferences in onResume, defaulting to "". Both here and in the header click, a
     * literal "null" string counts as no token.
     */
    private var partnerCompanyToken: String? = null
    internal var howManyTimesClickedForDeveloperMode = 0.0f

    /**
     * onPause, onStop, onLowMemory, onDestroy and onSaveInstanceState only delegate to super.
     */
    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * The answer to the fine location request made in onResume arrives here and is passed only to
     * super, so nothing here reacts to it.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Requests the permission only when it is not granted and no rationale is due. When the system
     * says a rationale should be shown, no request is made. onCreate calls this only on API 33 and
     * above.
     */
    fun checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
