/*
 * Shows a settings screen where the user switches map layers on or off. The selection is stored as
 * a set of layer-id strings in the default SharedPreferences under
 * UserRepository.PREF_SELECTED_LAYER_LIST. The fragment builds one switch per layer from the
 * authenticated user's available layers, plus the XML-defined "selectAllLayers" switch, which
 * stands for id -1. Each switch's click listener adds its id to the stored set or removes it. The
 * all-layers switch also enables or disables the whole per-layer category. If there is no
 * authenticated user with data, no layer switches are built.
 */
package at.torvaria.infra.viewcontroller.setting

import android.os.Bundle
import android.preference.PreferenceManager

import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import at.torvaria.infra.R
import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.repository.UserRepository

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.LazyKodeinAware
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance

import mu.KLogging
import mu.KotlinLogging

class LayerSelectionActivity : KodeinAppCompatActivity() {

    val logger = KotlinLogging.logger {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Runs on every onCreate, including recreation, so a new fragment always replaces whatever
        // occupied the content view.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, MyPreferenceFragment()).commit()
    }

    /**
     * Treats the action-bar Up arrow like Back and returns true to mark the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    //--------------------------------------------------------------------------
    // Preference Fragment - Preference -> View
    //--------------------------------------------------------------------------
    class MyPreferenceFragment : PreferenceFragmentCompat(), LazyKodeinAware {

        companion object: KLogging()

        private lateinit var preferenceCategory: PreferenceCategory

        /**
         * Left empty because the XML is loaded in onCreate instead.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Preferences are added in onCreate
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.settings_layer)

            // The category must exist before setAvailableLayers runs, because that method touches
            // the lateinit field. It is added after the XML preferences, so the layer switches
            // appear below them.
            preferenceCategory = PreferenceCategory(requireContext())
            preferenceScreen.addPreference(preferenceCategory)

            setAvailableLayers()
        }

        override val kodein = LazyKodein(appKodein)
        /**
         * Resolved lazily from the application Kodein on first access, which happens in
         * setAvailableLayers.
         */
        val userRepository: UserRepository by instance()

        private fun setSelectedLayerPreference(layerId: Int, add: Boolean) {
            // Falls back to {"-1"} when nothing is stored. Example: stored {"-1","3"} with layerId
            // 3 and add=false is written back as {"-1"}.
            val selectedLayer = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
                UserRepository.PREF_SELECTED_LAYER_LIST, mutableSetOf("-1")
            )

            // The copy is needed because the set returned by getStringSet must not be modified in
            // place.
            val availableIds = selectedLayer?.toMutableSet()

            if (add) {
                availableIds?.add("" + layerId)
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, availableIds).apply()
            } else {
                availableIds?.remove("" + layerId)
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putStringSet(UserRepository.PREF_SELECTED_LAYER_LIST, availableIds).apply()
            }
        }

        //--------------------------------------------------------------------------
        // Private
        //--------------------------------------------------------------------------
        private fun setAvailableLayers() {
            val authUser = this.userRepository.authenticatedUser.value

            if (authUser != null && authUser.data != null) {
                val user: InfraUser = authUser.data

                val selectedLayer = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(
                    UserRepository.PREF_SELECTED_LAYER_LIST, setOf("-1")
                )

                // Setup map select all layer
                val btnSelectAllLayers: SwitchPreference? = findPreference("selectAllLayers")
                if (btnSelectAllLayers != null) {
                    // With nothing stored, the default {"-1"} turns the all-layers switch on, so
                    // the category starts disabled.
                    btnSelectAllLayers.isChecked = selectedLayer?.contains("-1") ?: false
                    setupSwitchChangedAction(btnSelectAllLayers, -1)
                    preferenceCategory.isEnabled = !btnSelectAllLayers.isChecked
                }

                for (layer in user.availableLayers) {
                    val groupSwitch = SwitchPreference(requireActivity())
                    // Ids are compared as decimal strings, so layer 7 matches the stored entry
                    // "7".
                    groupSwitch.isChecked = selectedLayer?.contains("" + layer.id) ?: false
                    groupSwitch.title = layer.name
                    groupSwitch.isIconSpaceReserved = false
                    setupSwitchChangedAction(groupSwitch, layer.id)

                    preferenceCategory.addPreference(groupSwitch)
                }
            }
        }

        /**
         * The click listener runs after SwitchPreference has toggled, so isChecked is already the
         * new state. Turning a switch on adds its id; turning it off removes it.
         */
        private fun setupSwitchChangedAction(preference: SwitchPreference, layerId: Int) {
            if (layerId != -1) {
                preference.setOnPreferenceClickListener {
                    setSelectedLayerPreference(layerId, preference.isChecked)
                    true
                }
            }
            else {
                preference.setOnPreferenceClickListener {
                    // Turning the all-layers switch on disables the per-layer switches but leaves
                    // their ids in the stored set.
                    preferenceCategory.isEnabled = !preference.isChecked
                    setSelectedLayerPreference(layerId, preference.isChecked)
                    true
                }
            }
        }
    }

}
