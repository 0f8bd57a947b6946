/*
 * Lists service objects that match a text query, the layers selected in shared preferences,
 * optional cluster ids and an optional "near me" radius. It opens the protocol or service object
 * screen for a picked row, or hands the picked id back to the caller. Every change to the text,
 * the near filter or the device position is written into one shared ServiceObjectSearch, which is
 * then passed to SearchViewModel.findServiceObjectBySearch. The view model's serviceObjects
 * LiveData redraws the list, the empty message and the result count. Fused location updates run
 * only while the near filter is checked and the activity is resumed.
 */
package at.torvaria.infra.viewcontroller.search

import android.Manifest
import android.app.SearchManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.baselibrary.util.map.convertToPosition
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.serviceobject.ServiceObjectSearch
import at.torvaria.infra.databinding.SearchActivityBinding
import at.torvaria.infra.extension.isGpsEnabled
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.search.SearchFilterAlertDialog
import at.torvaria.infra.view.search.SearchRecyclerViewAdapter
import at.torvaria.infra.view.search.SearchViewModel
import at.torvaria.infra.view.search.dto.ServiceObjectSearchDto
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity

import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.chip.Chip

import java.util.Date

import mu.KLogger
import mu.KotlinLogging

/**
 * Implements the adapter's row click listener, so the adapter is built with this activity as its
 * listener and onClick below handles row taps.
 */
class ServiceSearchActivity : KodeinAppCompatActivity(),
    SearchRecyclerViewAdapter.OnItemClickListener
{
    // region -------------------------------------------------------------------
    // members
    private var _binding: SearchActivityBinding? = null

    // Throws if read before onCreate inflates the layout or after onDestroy clears it.
    private val binding get() = _binding!!
    private val myToolbar get() = binding.includeToolbar.toolbar

    // Resolved through Kodein with this activity as the context for the lookup.
    val viewModel: SearchViewModel by with(this as FragmentActivity).instance()

    val logger: KLogger = KotlinLogging.logger {}

    lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback
    // An interval of 0 asks for updates as often as the provider can deliver them, limited only by
    // the 3 m displacement below.
    private var UPDATE_INTERVAL_IN_MS = 0L
    private val SMALLEST_DISPLACEMENT_IN_METERS: Float = 3f //3m

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: SearchRecyclerViewAdapter

    private lateinit var searchFilterDialog: SearchFilterAlertDialog

    // Becomes FROM_CREATE_PROTOCOL only when the intent carries FromProtocol = true; it then
    // switches row actions from opening screens to returning a result.
    var listType = ServiceObjectListType.LIST
    var isNewTask = false
    var fromSearch = false
    // Latest known device position, either from the intent's "Location" extra or from a location
    // update, and null when neither exists; it is forwarded to the screens opened from here.
    private var location: Location? = null

    // default distance 500m
    val defaultDistanceInM = 500
    // endregion


    // region -------------------------------------------------------------------
    // classes
    class IntentParameter {
        companion object {
            /**
             * Result extra key that carries the chosen service object id back to a caller
             * expecting a result.
             */
            const val SERVICE_OBJECT_ID = "service-object-id"
        }
    }
    // endregion


    // region -------------------------------------------------------------------
    // methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = SearchActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(myToolbar)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        linearLayoutManager = LinearLayoutManager(this)

        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = linearLayoutManager
        // The adapter starts with a copy of whatever the view model already holds, or an empty
        // list, and the observer below replaces it later.
        adapter = SearchRecyclerViewAdapter(this, (viewModel.serviceObjects.value ?: listOf()).toMutableList(), this)
        recyclerView.adapter = adapter

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // configure location updates used by the near search
        locationRequest = LocationRequest.create()
            .setInterval(UPDATE_INTERVAL_IN_MS)
            .setFastestInterval(UPDATE_INTERVAL_IN_MS)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setSmallestDisplacement(SMALLEST_DISPLACEMENT_IN_METERS)
        // Each update stores the position and reruns the search, so near results follow the user
        // once they have moved at least 3 m.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult ?: return

                location = locationResult.lastLocation
                // A missing last location clears currentPosition, so this search runs without a
                // position.
                serviceObjectSearch.currentPosition = locationResult.lastLocation?.convertToPosition()
                viewModel.findServiceObjectBySearch(serviceObjectSearch)
            }
        }

        // Fires whenever the view model publishes results, whichever path started the search.
        observe(viewModel.serviceObjects) {
            adapter.updateServiceObjects((it ?: listOf()).toMutableList())
            adapter.notifyDataSetChanged()
            // The empty message is chosen in order: location off while near is checked, nothing to
            // search for, a near-only search with a position, and otherwise a plain no-match
            // message.
            if (adapter.serviceObjects.isEmpty()) {
                binding.searchViewTextViewCountHint.visibility = View.GONE
                showEmptyView(
                    getString(
                        if (searchFilterDialog.isNearChecked() && !this.isGpsEnabled())
                            R.string.activateLocation
                        else if(serviceObjectSearch.isSearchEmpty())
                            R.string.enterSearchTermOrFilter
                        else if(serviceObjectSearch.searchTerm.isNullOrEmpty() && serviceObjectSearch.currentPosition != null)
                            R.string.noNearResultsFound
                        else
                            R.string.noSearchResultsFound
                    )
                )
            } else {
                binding.searchViewTextViewCountHint.visibility = View.VISIBLE
                showTable()
            }

            // Shows "1 result" in the singular and, for example, "3 results" in the plural, and
            // hides the hint for zero.
            setSearchViewCountHint(it?.size ?: 0)
        }

        // Per-row "new protocol" action; whether it returns a result or opens a screen depends on
        // listType.
        adapter.onNewProtocolClick = {
            if (listType == ServiceObjectListType.FROM_CREATE_PROTOCOL) {
                val returnIntent = Intent()
                returnIntent.putExtra(IntentParameter.SERVICE_OBJECT_ID, it.id)
                // The caller receives RESULT_OK with the id, and this screen closes.
                setResult(RESULT_OK, returnIntent)
                finish()
            } else {
                val intent =
                    Intent(this, ProtocolActivity::class.java)
                intent.putExtra("ServiceObjectId", it.id)
                intent.putExtra("NewTask", isNewTask)
                // Both fine and coarse permission must be granted before the last-location task is
                // queried. Otherwise the screen opens with only a position already received, if any.
                if (
                        ActivityCompat.checkSelfPermission(
                            this, Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                        &&
                        ActivityCompat.checkSelfPermission(
                            this, Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Task might return null if no last location exists or location emulation is used
                    val locationCall = fusedLocationClient.lastLocation
                    // The activity is started from the success or failure listener, so the
                    // protocol screen opens after the lookup finishes. A
                    // position already received by the near search wins over the last known one.
                    // If both are null, the screen still opens, just without a "Location" extra.
                    locationCall.addOnSuccessListener { loc ->
                        if (location != null) {
                            // Prefers the near-search position over the provider's last location.
                            intent.putExtra("Location", location)
                        } else if(loc != null) {
                            intent.putExtra("Location", loc)
                        }

                        // The start happens inside the async listener, so the protocol screen
                        // opens only after the lookup finishes.
                        startActivity(intent)
                    }.addOnFailureListener {
                        // On failure only the stored position can be attached.
                        if (location != null) {
                            intent.putExtra("Location", location)
                        }
                        startActivity(intent)
                    }
                } else {
                    // Without both permissions no last-location query is made, and only the stored
                    // position is passed on.
                    if (location != null) {
                        intent.putExtra("Location", location)
                    }
                    startActivity(intent)
                }
            }
        }

        // Opens an empty protocol that is not tied to any service object, with the current
        // position if one is known.
        binding.newProtocolBtn.setOnClickListener {
            val intent = Intent(this, ProtocolActivity::class.java)
            if (location != null) {
                intent.putExtra("Location", location)
            }
            intent.putExtra("NewTask", isNewTask)
            startActivity(intent)
        }

        // Must exist before handleIntent runs below, because the near intent path checks the
        // dialog's near switch.
        searchFilterDialog = SearchFilterAlertDialog(this)

        searchFilterDialog.setOnEventListener(object : SearchFilterAlertDialog.OnEventListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Checking the switch uses the last known position, which may be null, with the
                // 500 m radius, shows a removable chip, starts location updates and searches at
                // once.
                if(buttonView.isChecked) {
                    setNearToServiceObjectSearch(location)
                    addMyTag(
                        getString(R.string.searchView_filter_tag_name)
                    ) {
                        // Closing the chip unchecks the near switch in the dialog.
                        buttonView.isChecked = false
                    }
                    startLocationUpdates()
                    viewModel.findServiceObjectBySearch(serviceObjectSearch)
                } else {
                    // Unchecking clears position and radius, stops updates and reruns the search
                    // without the near filter.
                    removeNearServiceObjectSearch()
                    stopLocationUpdates()
                    viewModel.findServiceObjectBySearch(serviceObjectSearch)
                    // When the chip's own close icon caused the uncheck, the chip is already gone
                    // and this removal finds no match.
                    removeMyChipByTag(getString(R.string.searchView_filter_tag_name))
                }
            }
        })

        binding.searchView.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.background = AppCompatResources.getDrawable(
                    this,
                    R.drawable.search_background_cw_if_form_search_input_focused)
            } else {
                v.background = AppCompatResources.getDrawable(
                    this,
                    R.drawable.search_background_cw_if_form_search_input)
            }
        }

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting stores the term and searches; returning false leaves the SearchView's
                // default submit handling in place.
                serviceObjectSearch.searchTerm = query
                viewModel.findServiceObjectBySearch(serviceObjectSearch)
                return false
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing only updates the stored term and the clear button; no search runs until
                // submit or the search button.
                serviceObjectSearch.searchTerm = newText
                if (newText == null || newText.isEmpty()) {
                    binding.searchViewImageButtonClear.visibility = View.GONE
                    // With an empty query the clear button is hidden and the left padding reset;
                    // otherwise padding makes room for the button.
                    binding.searchView.setPadding(0, 0, 0, 0)
                } else {
                    binding.searchViewImageButtonClear.visibility = View.VISIBLE
                    binding.searchView.setPadding(
                        resources.getDimension(R.dimen.search_view_padding).toInt(), 0, 0, 0)
                }
                return false
            }
        })

        binding.searchViewImageButtonGear.setOnClickListener {
            searchFilterDialog.show()
        }

        // Setting the query to empty with submit false runs onQueryTextChange, which clears the
        // term and hides this button, but starts no search.
        binding.searchViewImageButtonClear.setOnClickListener {
            binding.searchView.clearFocus()
            binding.searchView.setQuery("", false)
        }

        binding.searchViewImageButtonSearch.setOnClickListener {
            val queryString = binding.searchView.query.toString()
            binding.searchView.clearFocus()
            // Searches with the term already stored by onQueryTextChange.
            viewModel.findServiceObjectBySearch(serviceObjectSearch)
        }

        // Runs after every listener and the filter dialog exist, since the intent may check the
        // near switch and start a search.
        handleIntent(intent)

        // Hides the button group when this screen was opened to pick an object for a protocol.
        if (listType == ServiceObjectListType.FROM_CREATE_PROTOCOL) {
            binding.groupbutton.visibility = View.GONE
        }
    }

    private fun setSearchViewCountHint(count: Int){
        if(count == 0) {
            binding.searchViewTextViewCountHint.visibility = View.GONE
        } else {
            binding.searchViewTextViewCountHint.visibility = View.VISIBLE
            // Joins the count with the singular or plural string resource.
            binding.searchViewTextViewCountHint.text = "${count} ${
                getString(if(count > 1) R.string.results else R.string.result)
            }"
        }
    }


    // Single mutable search shared by every listener and the location callback; each search call
    // sends its current state.
    private var serviceObjectSearch = ServiceObjectSearch()

    // Adds a closable chip whose tag is its text, so removeMyChipByTag can later find it by that
    // text.
    private fun addMyTag(text: String, closeClosure: () -> Unit) {
        val chipNew = Chip(this)
        chipNew.tag = text

        chipNew.isCheckable = false
        chipNew.isChipIconVisible = false
        chipNew.isCheckedIconVisible = false
        chipNew.isCloseIconVisible = true
        chipNew.setEnsureMinTouchTargetSize(false)

        // The chip removes itself first and then runs the caller's close action.
        chipNew.setOnCloseIconClickListener {
            // remove the tag
            val chipGroup = chipNew.parent as? ViewGroup
            chipGroup?.removeView(chipNew)

            closeClosure()
        }

        chipNew.text = text

        binding.searchViewChipGroup.addView(chipNew)
    }

    // Removes only the first chip whose tag equals the text.
    private fun removeMyChipByTag(text: String) {
        // iterate through children
        for (index in 0 until binding.searchViewChipGroup.childCount) {
            val child = binding.searchViewChipGroup.getChildAt(index)
            if ((child as? Chip)?.tag == text) {
                binding.searchViewChipGroup.removeViewAt(index)
                // Stopping after one removal keeps the loop from reading past the shrunken child
                // count, which was fixed when the range was built.
                break
            }
        }
    }

    // The list and the message view are mutually exclusive; showTable reverses this.
    private fun showEmptyView(text: String) {
        binding.recyclerView.visibility = View.GONE
        binding.emptyInfoView.visibility = View.VISIBLE
        binding.emptyInfoView.text = text
    }

    private fun showTable() {
        binding.recyclerView.visibility = View.VISIBLE
        binding.emptyInfoView.visibility = View.GONE
    }

    private fun setNearToServiceObjectSearch(location: Location?) {
        serviceObjectSearch.currentPosition = location?.convertToPosition()
        // The near filter always uses the 500 m default radius.
        serviceObjectSearch.maxDistance = defaultDistanceInM
    }

    // Clearing both fields turns the near filter off for the next search.
    private fun removeNearServiceObjectSearch() {
        serviceObjectSearch.currentPosition = null
        serviceObjectSearch.maxDistance = null
    }

    // Reads the launch extras into the shared search and picks the start mode from the intent
    // action; a null intent changes nothing.
    private fun handleIntent(intent: Intent?) {
        intent ?: return

        isNewTask = intent.getBooleanExtra("NewTask", false)
        // Ids from a map cluster limit the search; an absent extra gives an empty list.
        serviceObjectSearch.ids =
            intent.getIntegerArrayListExtra("ServiceObjectIdsFromCluster")?.toList() ?: listOf()
        val fromProtocol = intent.getBooleanExtra("FromProtocol", false)
        location = intent.getParcelableExtra("Location")

        // Get selected Layers
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val selectedLayers = preferences.getStringSet(
            UserRepository.PREF_SELECTED_LAYER_LIST,
            setOf("-1")
        )
        // With no stored set the layer list is [-1]; every stored string must parse as an Int, or
        // toInt throws.
        serviceObjectSearch.layerIds = selectedLayers?.map { it.toInt() } ?: listOf()

        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)

            // The special query is checked against a string resource before it is used as an
            // ordinary search term.
            if(query == getString(R.string.invalidateToken)){
                // the special query intentionally invalidates the token
                PreferenceManager.getDefaultSharedPreferences(this).getString(UserRepository.PREF_KEY_JWT, "")
                // Replaces the stored JWT with a fixed one-character string.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(UserRepository.PREF_KEY_JWT, "x").apply()

                // we also want to invalidate the loaded list
                val now = Date()
                // 1000 × 60 × 60 × 24 × 28 = 2,419,200,000 ms, which is 28 days; the 1000L makes
                // the math Long, since this exceeds Int's range.
                val oldDate = Date(now.time - 1000L * 60 * 60 * 24 * 28)
                // Saves the cache info with a timestamp 28 days in the past.
                viewModel.serviceObjectDao.saveCacheInfoWithOldTimestamp(oldDate)

                Toast.makeText(this, getString(R.string.invalidatedToken), Toast.LENGTH_SHORT).show()
            }

            // Even the special query then runs as a normal search term.
            fromSearch = true
            serviceObjectSearch.searchTerm = query
            viewModel.findServiceObjectBySearch(serviceObjectSearch)
        } else if ("ActionNearLocation" == intent.action) {
            // In the near action, FromProtocol also switches row taps to returning a result.
            if (fromProtocol) {
                listType = ServiceObjectListType.FROM_CREATE_PROTOCOL
            }

            // Ticks the dialog's near switch, which the observer and onResume/onPause read to
            // decide location handling.
            searchFilterDialog.setNearChecked(true)

            // Searches with the intent's position, which may be null, and the 500 m radius.
            setNearToServiceObjectSearch(location)
            viewModel.findServiceObjectBySearch(serviceObjectSearch)
        } else {
            // Any other action only reads the FromProtocol flag and starts no search.
            if(fromProtocol){
                listType = ServiceObjectListType.FROM_CREATE_PROTOCOL
            }
        }
    }

    private fun startLocationUpdates() {
        // Updates are requested only when both fine and coarse permission are granted; otherwise
        // the call quietly does nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Request location updates to get current position
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        }
    }

    // Safe to call when no updates were requested, since it only removes this callback.
    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
    // endregion


    // region -------------------------------------------------------------------
    // interface implementations
    override fun onClick(
        adapter: SearchRecyclerViewAdapter,
        itemRes: ServiceObjectSearchDto,
        view: View,
        position: Int
    ) {
        // Opens the details of the tapped row's object, passing the position and NewTask flag
        // along.
        val intent =
            Intent(this, ServiceObjectActivity::class.java)
        intent.putExtra("ServiceObjectId", itemRes.obj.id)
        if (location != null) {
            intent.putExtra("Location", location)
        }

        intent.putExtra("NewTask", isNewTask)

        startActivity(intent)
    }


    // The toolbar's up arrow acts like the back button.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()

        // Drops search field focus each time the screen returns.
        binding.searchView.clearFocus()

        // Restarts updates paused in onPause, but only while the near filter is checked.
        if (searchFilterDialog.isNearChecked()) {
            startLocationUpdates()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops updates while the screen is not in the foreground.
        if (searchFilterDialog.isNearChecked()) {
            stopLocationUpdates()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the binding; any later use of binding throws.
        _binding = null
    }
    // endregion
}
