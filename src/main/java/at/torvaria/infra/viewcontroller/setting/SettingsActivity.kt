/*
 * Shows a settings screen whose switches and dropdowns are each tied to a key in the default
 * SharedPreferences: onCreate loads the stored value into each view, then every change is written
 * back at once with apply(). Layer choices are kept as one string set of layer ids, with "-1"
 * standing for the "show all layers" switch. The layer and member group sections are built from
 * the authenticated user's current data. The mandator LiveData shows or hides the track management
 * card and the tasks switch. Picking a member group reloads service positions, the mandator and
 * tasks through the repositories, and restores the old group if loading fails.
 */
package at.torvaria.infra.viewcontroller.setting

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import at.torvaria.baselibrary.anko.indeterminateProgressDialog
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.infra.R
import at.torvaria.infra.databinding.ActivitySettingsBinding
import at.torvaria.infra.repository.DEFAULT_LANG
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.TrackmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.component.MaterialSpinnerAdapter
import at.torvaria.infra.view.setting.SettingCheckboxArrayAdapter
import at.torvaria.infra.viewcontroller.protocol.showAlert
import at.torvaria.library.storehouse.ResponseListener
import at.torvaria.library.storehouse.strategy.NetworkMode
import com.github.salomonbrys.kodein.instance
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.launch
import mu.KotlinLogging

class SettingsActivity : BaseLKodeinAppCompatActivity<ActivitySettingsBinding>() {
    /**
     * Builds the view binding that every view lookup in this class goes through.
     */
    override fun inflateBinding(): ActivitySettingsBinding {
        return ActivitySettingsBinding.inflate(layoutInflater)
    }

    val logger = KotlinLogging.logger {}
    /**
     * Resolved again on each access from the toolbar in the included layout.
     */
    private val myToolbar: Toolbar
        get() = binding.includeToolbar.toolbar
    /**
     * The three repositories come from the Kodein container through the instance() delegate.
     */
    val userRepository: UserRepository by instance()
    val trackmanagementRepository: TrackmanagementRepository by instance()
    val taskmanagementRepository: TaskmanagementRepository by instance()
    /**
     * Assigned in onCreate before any listener is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pref: SharedPreferences
    /**
     * Maps each localized label to the number stored for it. Insertion order fixes the order of
     * the dropdown items. Labels become values through a map lookup, and values become labels
     * through a scan of the entries.
     */
    private lateinit var directionsMap: LinkedHashMap<String, Int>
    private lateinit var maxImageSizeMap: LinkedHashMap<String, Int>
    /**
     * Nullable because the show-all switch listener is attached and fired before this adapter is
     * created.
     */
    private var selectedLayerListAdapter: SettingCheckboxArrayAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = getString(R.string.title_activity_settings)

        directionsMap = linkedMapOf(
                getString(R.string.directionsCriteria_walking) to 1,
                getString(R.string.directionsCriteria_cycling) to 2,
                getString(R.string.directionsCriteria_traffic) to 3
        )
        maxImageSizeMap = linkedMapOf(
                getString(R.string.maxImageSize_4096) to 4096,
                getString(R.string.maxImageSize_2048) to 2048,
                getString(R.string.maxImageSize_1536) to 1536,
                getString(R.string.maxImageSize_1024) to 1024
        )

        pref = PreferenceManager.getDefaultSharedPreferences(this)

        // The listener is attached before the stored value is restored, so a restore that changes
        // the switch only writes the same value back.
        binding.showBackendWays.setOnCheckedChangeListener { _, isChecked ->
            pref.edit()
                .putBoolean(
                    UserRepository.PREF_SHOW_BACKEND_WAYS,
                    isChecked
                )
                .apply()
        }
        binding.showBackendWays.isChecked = pref.getBoolean(UserRepository.PREF_SHOW_BACKEND_WAYS, false)

        binding.showTasksLayer.setOnCheckedChangeListener { _, isChecked ->
            pref.edit()
                .putBoolean(
                    UserRepository.PREF_SHOW_TASKS_LAYER,
                    isChecked
                )
                .apply()
        }
        binding.showTasksLayer.isChecked = pref.getBoolean(UserRepository.PREF_SHOW_TASKS_LAYER, false)

        binding.canRotateMap.setOnCheckedChangeListener { _, isChecked ->
            pref.edit()
                .putBoolean(
                    UserRepository.PREF_CAN_ROTATE_MAP,
                    isChecked
                )
                .apply()
        }
        binding.canRotateMap.isChecked = pref.getBoolean(UserRepository.PREF_CAN_ROTATE_MAP, false)

        binding.useTestServer.setOnCheckedChangeListener { _, isChecked ->
            pref.edit()
                .putBoolean(
                        UserRepository.PREF_USE_TEST_SERVER,
                        isChecked
                )
                .apply()
        }
        binding.useTestServer.isChecked = pref.getBoolean(UserRepository.PREF_USE_TEST_SERVER, false)

        // The show-all switch shares the layer-id set with the single layers, under id -1, and
        // while it is checked the single layer cells are disabled.
        binding.selectedLayerShowAllLayers.setOnCheckedChangeListener { _, isChecked ->
            selectedLayerListAdapter?.isEnabledAllCell(!isChecked)
            setSelectedLayerPreference(-1, isChecked)
        }
        // The adapter is still null here, so if restoring fires the listener, only the preference
        // is rewritten; setAvailableLayers applies the enabled state later.
        binding.selectedLayerShowAllLayers.isChecked = isSelectedLayerPreference(-1)

        val dataSources = ArrayList<SettingCheckboxArrayAdapter.DataSource>()
        // Starts empty and is filled by setAvailableLayers.
        selectedLayerListAdapter = SettingCheckboxArrayAdapter(this, true, dataSources)
        selectedLayerListAdapter!!.setOnClickListener(object :
            SettingCheckboxArrayAdapter.OnItemClickListener {
            override fun onCheckedChange(adapter: SettingCheckboxArrayAdapter, view: View, position: Int) {
                // The row's switch tag is parsed as the layer id; a tag that is not a numeric
                // String throws here.
                val cb = view.findViewById<SwitchMaterial>(R.id.checkbox)
                setSelectedLayerPreference(
                    (cb.tag as String).toInt(),
                    cb.isChecked
                )
            }
        })
        binding.listViewSelectedLayer.adapter = selectedLayerListAdapter

        //Add selected directions select
        val selectedDirections = pref.getString(UserRepository.PREF_SELECTED_DIRECTIONS, "1")!!
        val directionsAdapter = MaterialSpinnerAdapter(
                this,
                R.layout.simple_dropdown_item_1,
                directionsMap.keys.toTypedArray()
        )
        binding.formSelectSelectDirections.setAdapter(directionsAdapter)
        // Finds the label by scanning for the stored value; an unknown value leaves the field text
        // null, and a non-numeric string throws NumberFormatException.
        binding.formSelectSelectDirections.setText(directionsMap.entries.firstOrNull { it.value == selectedDirections.toInt() }?.key)
        // The watcher is added after setText, so restoring the label does not write the preference
        // back.
        binding.formSelectSelectDirections.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // A label missing from the map falls back to "1".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pref.edit()
                        .putString(
                                UserRepository.PREF_SELECTED_DIRECTIONS,
                                directionsMap[s.toString()]?.toString() ?: "1"
                        )
                        .apply()
            }
        })

        //Add Max Image Size select
        val selectedMaxImageSize = pref.getString(UserRepository.PREF_MAX_IMAGE_SIZE, "2048")!!
        val maxImageSizeAdapter = MaterialSpinnerAdapter(
                this,
                R.layout.simple_dropdown_item_1,
                maxImageSizeMap.keys.toTypedArray()
        )
        binding.formSelectMaxImageSize.setAdapter(maxImageSizeAdapter)
        // Same value-to-label scan as for directions: an unknown stored size leaves the text null.
        binding.formSelectMaxImageSize.setText(maxImageSizeMap.entries.firstOrNull { it.value == selectedMaxImageSize.toInt() }?.key)
        binding.formSelectMaxImageSize.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // A label missing from the map falls back to "2048".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pref.edit()
                        .putString(
                                UserRepository.PREF_MAX_IMAGE_SIZE,
                                maxImageSizeMap[s.toString()]?.toString() ?: "2048"
                        )
                        .apply()
            }
        })

        // Bound to this activity's lifecycle. Null emissions, Error and Loading leave the
        // visibilities as they are. Only a Success that carries data changes them.
        trackmanagementRepository.mandator.observe(this) { listener ->
            if (listener != null) {
                when (listener) {
                    is ResponseListener.Success -> {
                        listener.response.data?.let { mandator ->
                            binding.cardViewTrackmanagement.visibility =
                                    if (mandator.trackmanagementClosure) VISIBLE else GONE
                            binding.showTasksLayer.visibility =
                                    if (mandator.taskManagementEnabled) VISIBLE else GONE
                        }
                    }
                    is ResponseListener.Error -> {
                        // Nothing TODO
                    }
                    is ResponseListener.Loading -> {
                        // Nothing TODO
                    }
                }
            }
        }

        // Both read the authenticated user's value once, without observing it, so user data that
        // arrives later does not rebuild these sections.
        setAvailableMemberGroups()
        setAvailableLayers()
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    private fun verifyNetworkConnection(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    /**
     * Set available Layers
     */
    private fun setAvailableLayers() {
        val dataSources = ArrayList<SettingCheckboxArrayAdapter.DataSource>()
        // Without user data, dataSources stays empty, so the list is cleared and the card
        // visibility is left untouched.
        userRepository.authenticatedUser.value?.data?.let {
            // On first run the default {"-1"} means no single layer is checked, and show-all is
            // checked.
            val selectedItems = pref.getStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))
            // Two or more layers show the card with one row each; zero or one layer hides it and
            // leaves the list empty.
            if (it.availableLayers.size > 1) {
                binding.cardViewSelectedLayerList.visibility = VISIBLE
                it.availableLayers.forEach { layer ->
                    dataSources.add(
                        SettingCheckboxArrayAdapter.DataSource(
                            layer.name,
                            layer.id.toString(),
                            selectedItems?.contains(layer.id.toString()) ?: false,
                            true
                        )
                    )
                }
            } else {
                binding.cardViewSelectedLayerList.visibility = GONE
            }
        }
        selectedLayerListAdapter?.setData(dataSources)
        // Applies the disabled state from the show-all switch now that the adapter exists.
        selectedLayerListAdapter?.isEnabledAllCell(!binding.selectedLayerShowAllLayers.isChecked)
        // Set ListView height as same as child listView height
        setListViewHeightBasedOnChildren(binding.listViewSelectedLayer)
    }

    /**
     * Set available MemberGroups
     */
    private fun setAvailableMemberGroups() {
        // Either early return leaves the member group card at its layout default and attaches no
        // watcher.
        val authenticatedUser = userRepository.authenticatedUser.value ?: return
        val memberGroupsData = authenticatedUser.data ?: return
        val memberGroups = memberGroupsData.memberGroups

        // With no groups or a single group, nothing can be picked, so the card is hidden.
        if (memberGroups == null || memberGroups.size <= 1) {
            binding.cardViewSelectedMemberGroup.visibility = GONE
            return
        }
        val memberGroupsArray = memberGroups.map { it.name }
        val groupsAdapter = MaterialSpinnerAdapter(
                this,
                R.layout.simple_dropdown_item_1,
                memberGroupsArray.toTypedArray()
        )
        binding.cardViewSelectedMemberGroup.visibility = VISIBLE
        // The group id is stored as a string. The default "-1" gives a null field text unless a
        // group has id -1. A non-numeric value throws.
        val selectedMemberGroup = pref.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "-1")?.toInt()
        // The text is set before the watcher is added, so restoring it does not trigger a reload.
        binding.formSelectMemberGroup.setText(memberGroups.firstOrNull { it.id == selectedMemberGroup }?.name)
        binding.formSelectMemberGroup.setAdapter(groupsAdapter)

        binding.formSelectMemberGroup.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Each text change of the dropdown starts a full reload. With no network only an alert
            // is shown and the preference is kept.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (verifyNetworkConnection()) {
                    val progressDialog = indeterminateProgressDialog(R.string.loadingData)
                    progressDialog.show()

                    val authenticatedUser = userRepository.authenticatedUser
                    if (authenticatedUser.value?.hasData() == true) {
                        lifecycleScope.launch {
                            // Read before the new choice is written, so a failed reload can
                            // restore it.
                            val previousSelected = pref.getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "-1")

                            pref.edit()
                                    .putString(
                                            UserRepository.PREF_SELECTED_MEMBER_GROUP,
                                            memberGroups.firstOrNull { it.name == p0.toString() }?.id.toString()
                                    )
                                    .apply()
                            // The layer ids, including -1 for show-all, are parsed to Int for the
                            // request; a non-numeric entry throws.
                            val selectedLayerList = pref.getStringSet(
                                    UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1"))?.map { layerId -> layerId.toInt() } ?: listOf()

                            // The non-null assertions rely on the hasData check made before the
                            // coroutine was launched.
                            val mandatorApiKey = authenticatedUser.value!!.data!!.mandatorApiKey
                            val loadServicePositions = trackmanagementRepository.getServicePositions(
                                    NetworkMode.TryUpdateFromNetwork(),
                                    mandatorApiKey,
                                    selectedLayerList, DEFAULT_LANG, true
                            )
                            // The calls run one after another in this scope: service positions,
                            // then the mandator, then tasks only if the mandator response has
                            // data. Only the service positions result decides success.
                            val result = loadServicePositions.async(this).await()
                            val response = trackmanagementRepository.getMandator(mandatorApiKey).async(this).await()
                            if (response.hasData()) {
                                taskmanagementRepository.getTasks(
                                    NetworkMode.TryUpdateFromNetwork(), response.data!!.id
                                ).async(this).await()
                            }

                            // Dismissed before either alert is shown.
                            progressDialog.dismiss()
                            if (result.hasData()) {
                                // Success marks PREF_NEW_LOGIN as true and keeps the new group.
                                pref.edit()
                                        .putBoolean(UserRepository.PREF_NEW_LOGIN, true)
                                        .apply()
                                showAlert(getString(R.string.success), getString(R.string.dataLoadedSuccessfully), this@SettingsActivity)
                            } else {
                                // Failure puts the previous group id back in the preference, but
                                // the dropdown keeps showing the new name.
                                pref.edit()
                                    .putString(UserRepository.PREF_SELECTED_MEMBER_GROUP, previousSelected)
                                    .apply()
                                showAlert(getString(R.string.error), getString(R.string.errorWhenLoadingServiceObjectsFromServer), this@SettingsActivity)
                            }
                        }
                    } else {
                        // No coroutine runs on this path, so the dialog is dismissed right after
                        // the alert.
                        showAlert(getString(R.string.error), getString(R.string.pleaseAuthenticateForUsingApp), this@SettingsActivity)
                        progressDialog.dismiss()
                    }
                } else {
                    showAlert(getString(R.string.error), getString(R.string.noInternetConnection), this@SettingsActivity)
                }
            }
        })
    }

    /**
     * Makes the toolbar up arrow act like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Set selected layer preferences.
     */
    private fun setSelectedLayerPreference(layerId: Int, checked: Boolean) {
        // The set is copied before it is edited, because the instance returned by getStringSet
        // must not be modified. Ids are kept in string form, so layerId 7 becomes "7". Adding an
        // id twice or removing an absent one leaves the set as it was.
        val selectedItems = pref.getStringSet(
                UserRepository.PREF_SELECTED_LAYER_LIST, mutableSetOf("-1"))?.toMutableSet()
        if (checked) {
            selectedItems?.add("" + layerId)
            pref.edit().putStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, selectedItems).apply()
        } else {
            selectedItems?.remove("" + layerId)
            pref.edit().putStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, selectedItems).apply()
        }
    }

    /**
     * Check if selected layer preference (selected layer checkbox is checked).
     */
    private fun isSelectedLayerPreference(layerId: Int): Boolean {
        // Before anything is stored, the default contains "-1", so isSelectedLayerPreference(-1)
        // returns true.
        val selectedItems = pref.getStringSet(
                UserRepository.PREF_SELECTED_LAYER_LIST, mutableSetOf("-1"))?.toMutableSet()
        return selectedItems?.contains("" + layerId) ?: false
    }

    /**
     * Set ListView height as same as child listView height.
     */
    private fun setListViewHeightBasedOnChildren(listView: ListView) {
        // Returns early when no adapter is set, leaving the height as it is.
        val listAdapter = listView.adapter ?: return
        var totalHeight = listView.paddingTop + listView.paddingBottom
        for (i in 0 until listAdapter.count) {
            val listItem = listAdapter.getView(i, null, listView)
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }

        val params = listView.layoutParams
        // Adds a divider between each pair of rows: 3 rows of 48px with 8px top and bottom padding
        // and 2px dividers give 16 + 144 + 2 × 2 = 164.
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
        listView.layoutParams = params
        // Triggers a new layout pass so the new height takes effect.
        listView.requestLayout()
    }
}
