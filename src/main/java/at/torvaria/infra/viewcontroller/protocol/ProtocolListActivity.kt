/*
 * Shows one list of protocols, roadblocks or protocol collections, chosen by the "ListType" intent
 * extra, as the single page of a tabbed ViewPager. onCreate reuses fragments the fragment manager
 * already holds or builds new ones, adds only the one that matches the list type to
 * SectionsPagerAdapter, and points every fragment's create button at createNewItem. Each fragment
 * gets a ProtocolListViewModel through Kodein with the activity as context, reloads its list in
 * onResume and renders the observed list, switching between an empty card and the recycler view.
 * Creating an item opens a detail screen for result, with the last known location when one is
 * available, except for collections, which only set a preference flag and go back.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import at.torvaria.baselibrary.anko.alert
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.dao.util.ListType
import at.torvaria.infra.databinding.ActivityProtocolListBinding
import at.torvaria.infra.databinding.FragmentProtocolListBinding
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.protocol.ProtocolCollectionListRecyclerViewAdapter
import at.torvaria.infra.view.protocol.ProtocolListRecyclerViewAdapter
import at.torvaria.infra.view.roadblock.RoadblockListRecyclerViewAdapter
import at.torvaria.infra.viewcontroller.roadblock.RoadblockActivity
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.android.KodeinSupportFragment
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.tabs.TabLayout

/**
 * Lint's missing-permission check is turned off for the whole class; the lastLocation reads in
 * createNewItem are each preceded by explicit checkSelfPermission calls for both location
 * permissions.
 */
@SuppressLint("MissingPermission")
class ProtocolListActivity : KodeinAppCompatActivity() {

    /**
     * Set in onCreate and cleared in onDestroy; the binding getter below throws a
     * NullPointerException if it is used outside that window.
     */
    private var _binding: ActivityProtocolListBinding? = null

    private val binding get() = _binding!!
    private val myToolbar: Toolbar get() = binding.protocolListToolbar
    private val viewModel: ProtocolListViewModel by with(this as FragmentActivity).instance()
    private lateinit var protocolFragment: ProtocolFragment
    private lateinit var protocolCollectionFragment: ProtocolCollectionFragment
    private lateinit var roadblockFragment: RoadblockFragment
    /**
     * Read from the intent in onCreate; createNewItem branches on it, so it must be set before any
     * create button can fire.
     */
    lateinit var listType: ListType
    private var sectionsPagerAdapter: SectionsPagerAdapter? = null
    /**
     * -1 means no service object was passed; ProtocolFragment reads this field from its parent
     * activity to filter its rows, and createNewItem uses it to choose between two ways of opening
     * ProtocolActivity.
     */
    private var serviceObjectId = -1
    private lateinit var fusedLocationClient: FusedLocationProviderClient



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityProtocolListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(myToolbar)

        // After a configuration change the fragment manager already holds the fragments it
        // restored, and the pager shows those instances; looking them up first makes the
        // onClicktNewListener assignments below land on the fragments that are actually displayed
        // instead of on fresh, never-attached ones.
        roadblockFragment = supportFragmentManager.fragments.filterIsInstance<RoadblockFragment>().firstOrNull() ?: RoadblockFragment()
        protocolCollectionFragment = supportFragmentManager.fragments.filterIsInstance<ProtocolCollectionFragment>().firstOrNull() ?: ProtocolCollectionFragment()
        protocolFragment = supportFragmentManager.fragments.filterIsInstance<ProtocolFragment>().firstOrNull() ?: ProtocolFragment()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)


        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        sectionsPagerAdapter = SectionsPagerAdapter(this.supportFragmentManager)


        binding.container.adapter = sectionsPagerAdapter
        // The cast to a non-null ListType throws if the caller did not put a "ListType" extra.
        listType = intent.getSerializableExtra("ListType") as ListType
        serviceObjectId = intent.getIntExtra("ServiceObjectId",-1)


        // Exactly one tab and one page are added, matching the list type; for any other value
        // neither a tab nor a page is added and the pager stays empty.
        if (listType == ListType.protocol) {
            supportActionBar?.title = getString(R.string.protcols)
            binding.tabs.addTab(binding.tabs.newTab().setText(R.string.protocols))
            sectionsPagerAdapter!!.addFragment(protocolFragment)

        } else if (listType == ListType.roadblock) {
            supportActionBar?.title = getString(R.string.roadblocks)
            binding.tabs.addTab(binding.tabs.newTab().setText(R.string.roadblocks))
            sectionsPagerAdapter!!.addFragment(roadblockFragment)

        } else if (listType == ListType.protocolCollection) {
            supportActionBar?.title = getString(R.string.protocolCollections)
            binding.tabs.addTab(binding.tabs.newTab().setText(R.string.protocolCollections))
            sectionsPagerAdapter!!.addFragment(protocolCollectionFragment)
        }

        // All three listeners are wired whichever fragment is shown, because createNewItem decides
        // from listType what to create.
        roadblockFragment.onClicktNewListener = { createNewItem() }
        protocolFragment.onClicktNewListener = { createNewItem() }
        protocolCollectionFragment.onClicktNewListener = { createNewItem() }

        // The two listeners keep tab and page selection in step in both directions: swiping
        // selects the tab, and tapping a tab moves the pager.
        binding.tabs.tabMode = TabLayout.MODE_FIXED
        binding.container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabs))
        binding.tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(binding.container))

    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * The toolbar's up arrow behaves like the back button and leaves this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Handles the create button of whichever fragment is shown; every path that opens a screen
     * uses startActivityForResult with request code 123, while the collection path only sets a
     * flag and returns.
     */
    private fun createNewItem(){

        when (listType) {
            ListType.protocol ->{

                // With a known service object its id is forwarded, so the new protocol opens for
                // that object.
                if (serviceObjectId != -1){
                    val intent = Intent(this, ProtocolActivity::class.java)
                    intent.putExtra("ServiceObjectId", serviceObjectId)
                    // The location lookup is tried only when both fine and coarse location are
                    // granted; otherwise the screen opens at once without a location.
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                            if (location != null) {
                                intent.putExtra("Location", location)
                            }
                            // The screen opens from inside the success callback, after the last
                            // known location has been read. If no location is cached, the lookup
                            // fails or either permission is denied, it opens without a "Location"
                            // extra. Request code 123 is shared by all three create paths.
                            startActivityForResult(intent, 123)
                        }.addOnFailureListener { startActivityForResult(intent, 123) }
                    } else {
                        startActivityForResult(intent, 123)
                    }

                }else {
                    // Without a service object the screen is opened with the "ActionNearLocation"
                    // action and the "FromProtocolList" flag, and any location found is attached
                    // the same way as above.
                    val intent = Intent(this, ProtocolActivity::class.java)
                    intent.action = "ActionNearLocation"
                    intent.putExtra("FromProtocolList", true)
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                            if (location != null) {
                                intent.putExtra("Location", location)
                            }
                            startActivityForResult(intent, 123)
                        }.addOnFailureListener { startActivityForResult(intent, 123) }
                    } else {
                        startActivityForResult(intent, 123)
                    }
                }
            }
            // Roadblocks follow the same location pattern but carry no extra apart from the
            // optional "Location".
            ListType.roadblock -> {
                val intent = Intent(this, RoadblockActivity::class.java)
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            intent.putExtra("Location", location)
                        }
                        startActivityForResult(intent, 123)
                    }.addOnFailureListener { startActivityForResult(intent, 123) }
                } else {
                    startActivityForResult(intent, 123)
                }

            }

            // No screen is opened here: PREF_TOGGLE_PROTOCOLCOLLECTION is set to true in the
            // default shared preferences, with apply writing asynchronously, and the activity goes
            // back to the previous screen.
            ListType.protocolCollection ->{
                val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                editor.putBoolean(UserRepository.PREF_TOGGLE_PROTOCOLCOLLECTION, true).apply()
                this.onBackPressed()

            }

            else -> {}
        }


    }


    /**
     * Lists protocols, optionally narrowed to the parent activity's service object, with
     * multi-select deletion, a select-all toggle and a create button that calls
     * onClicktNewListener.
     */
    class ProtocolFragment : KodeinSupportFragment() {

        private var _binding: FragmentProtocolListBinding? = null
        private val binding get() = _binding!!
        lateinit var viewModel: ProtocolListViewModel
        lateinit var adapter: ProtocolListRecyclerViewAdapter
        private lateinit var linearLayoutManager: LinearLayoutManager
        var onClicktNewListener: (() -> Unit)? = null
        private lateinit var prefs: SharedPreferences


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Resolves the view model with the hosting activity as Kodein context and reads the
            // lazy value at once, so it is available before the observer below is registered.
            viewModel = with(activity).instance<ProtocolListViewModel>().value
            _binding = FragmentProtocolListBinding.inflate(inflater, container, false)

            binding.emptyviewText.text = "Keine Protokolle vorhanden"
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            linearLayoutManager = LinearLayoutManager(activity)
            binding.recyclerView.layoutManager = linearLayoutManager
            adapter = ProtocolListRecyclerViewAdapter(null, requireContext())
            binding.recyclerView.adapter = adapter
            // A tapped row opens ProtocolActivity for that protocol id, and passes the protocol's
            // service object id as well when the protocol has one.
            adapter.onClick = {

                val intent = Intent(activity, ProtocolActivity::class.java)
                intent.putExtra("ProtocolId", it.id)
                it.serviceObject?.let {
                    intent.putExtra("ServiceObjectId", it.id)
                }
                startActivity(intent)
            }

            observe(viewModel.protocolList) { list ->

                val pl = list ?: emptyList()

                // The empty check runs on the unfiltered list, so when the service-object filter
                // below removes every entry, the empty card stays hidden and the recycler view
                // shows no rows.
                if (pl.isEmpty()) {
                    binding.cardEmptyview.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE

                } else {
                    var filteredPl = pl
                    // The cast requires this fragment to be hosted by ProtocolListActivity; the
                    // parent's serviceObjectId decides the filtering.
                    val parent = activity as ProtocolListActivity

                    // only show protocols of the selected service object
                    if (parent.serviceObjectId != -1){
                        // Example: with serviceObjectId 7, a protocol whose service object has id
                        // 7 is kept, one with id 3 is dropped, and one without a service object is
                        // dropped too.
                        filteredPl = pl.filter {
                            if (it.serviceObject != null){
                                parent.serviceObjectId == it.serviceObject!!.id
                            }else{
                                false
                            }
                        }
                    }


                    // The adapter gets the filtered list and is told to redraw everything, since
                    // no finer change notifications are produced.
                    adapter.setProtocol(filteredPl)
                    adapter.notifyDataSetChanged()

                    binding.cardEmptyview.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                }
            }

            // Nothing happens unless at least one row is selected; the confirm dialog then deletes
            // the selected ids through the view model and clears the selection. alert can return
            // null, hence the safe call on show.
            binding.buttonDelete.setOnClickListener {

                if (adapter.selectedIds.size > 0) {
                    requireActivity().alert(R.string.confirmMultiDeletion) {

                        positiveButton(android.R.string.yes) {

                            viewModel.deleteProtocols(adapter.selectedIds)
                            //unselect all items
                            adapter.clearSelectedIds()
                        }
                        negativeButton(android.R.string.no) {

                        }
                    }?.show()
                }
            }

            binding.buttonCreate.setOnClickListener {
                onClicktNewListener?.invoke()
            }

            // Checking select-all first clears the selection and then adds the id of every
            // protocol the adapter currently holds, so no stale ids from an earlier list remain;
            // unchecking clears the selection.
            adapter.onCheckedSelectAllChanged = { _: CompoundButton, isChecked: Boolean ->

                if (isChecked) {
                    val protocols = adapter.protocols
                    adapter.clearSelectedIds()
                    protocols.forEach {
                        adapter.selectedIds.add(it.id)
                    }
                    adapter.notifyDataSetChanged()
                } else {

                    adapter.clearSelectedIds()
                    adapter.notifyDataSetChanged()
                }
            }

            return binding.root
        }

        /**
         * Reloading on every resume refreshes the list after returning from ProtocolActivity or
         * any other screen.
         */
        override fun onResume() {
            super.onResume()
            viewModel.loadProtocols()
        }


    }

    /**
     * Lists protocol collections with the same delete, select-all and create controls as
     * ProtocolFragment, but without service-object filtering and with two different row actions.
     */
    class ProtocolCollectionFragment : KodeinSupportFragment() {

        private var _binding: FragmentProtocolListBinding? = null
        private val binding get() = _binding!!
        lateinit var viewModel: ProtocolListViewModel
        private lateinit var prefs: SharedPreferences
        lateinit var adapter: ProtocolCollectionListRecyclerViewAdapter
        private lateinit var linearLayoutManager: LinearLayoutManager
        var onClicktNewListener: (() -> Unit)? = null


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            _binding = FragmentProtocolListBinding.inflate(inflater, container, false)
            viewModel = with(activity).instance<ProtocolListViewModel>().value
            binding.emptyviewText.text = "Keine Sammelprotokolle vorhanden"
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            linearLayoutManager = LinearLayoutManager(activity)
            binding.recyclerView.layoutManager = linearLayoutManager
            adapter = ProtocolCollectionListRecyclerViewAdapter(requireContext())
            binding.recyclerView.adapter = adapter
            // onClick opens ProtocolListResultActivity for the collection id, while
            // onCollectionClick opens ProtocolCollectionActivity for the same id; the adapter
            // decides which one a touch triggers.
            adapter.onClick = {
                val intent = Intent(activity, ProtocolListResultActivity::class.java)
                intent.putExtra("ProtocolCollectionId", it.id)
                startActivity(intent)
            }
            adapter.onCollectionClick = {
                val intent = Intent(activity, ProtocolCollectionActivity::class.java)
                intent.putExtra("ProtocolCollectionId", it.id)
                startActivity(intent)
            }

            // The list is shown as delivered, and an empty or null list shows the empty card
            // instead.
            observe(viewModel.protocolCollectionList) { list ->

                val pl = list ?: emptyList()

                if (pl.isEmpty()) {
                    binding.cardEmptyview.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE

                } else {

                    adapter.setProtocolColletion(pl)
                    adapter.notifyDataSetChanged()

                    binding.cardEmptyview.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                }
            }

            binding.buttonDelete.setOnClickListener {

                if (adapter.selectedIds.size > 0) {
                    requireActivity().alert(R.string.confirmMultiDeletion) {

                        positiveButton(android.R.string.yes) {

                            viewModel.deleteProtocolCollection (adapter.selectedIds)
                            //unselect all items
                            adapter.clearSelectedIds()
                        }
                        negativeButton(android.R.string.no) {

                        }
                    }?.show()
                }
            }

            // Select-all works as in ProtocolFragment: clear, then add every collection id the
            // adapter returns from getProtocols.
            adapter.onCheckedSelectAllChanged = { _: CompoundButton, isChecked: Boolean ->

                if (isChecked) {
                    val protocols = adapter.getProtocols()
                    adapter.clearSelectedIds()
                    protocols.forEach {
                        adapter.selectedIds.add(it.id)
                    }
                    adapter.notifyDataSetChanged()
                } else {

                    adapter.clearSelectedIds()
                    adapter.notifyDataSetChanged()
                }
            }

            binding.buttonCreate.setOnClickListener {
                onClicktNewListener?.invoke()
            }

            return binding.root
        }

        /**
         * Reloads collections on each resume, so a collection changed in another screen appears
         * when the user comes back.
         */
        override fun onResume() {
            super.onResume()
            viewModel.loadProtocolCollections()
        }

    }

    /**
     * Lists roadblocks with delete, select-all and create controls; tapping a row opens
     * RoadblockActivity with the roadblock's id.
     */
    class RoadblockFragment : KodeinSupportFragment() {

        lateinit var viewModel: ProtocolListViewModel
        private var _binding: FragmentProtocolListBinding? = null
        private val binding get() = _binding!!
        lateinit var adapter: RoadblockListRecyclerViewAdapter
        private lateinit var linearLayoutManager: LinearLayoutManager
        private lateinit var prefs: SharedPreferences
        var onClicktNewListener: (() -> Unit)? = null


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

            viewModel = with(activity).instance<ProtocolListViewModel>().value

            _binding = FragmentProtocolListBinding.inflate(inflater, container, false)
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
            linearLayoutManager = LinearLayoutManager(activity)
            binding.recyclerView.layoutManager = linearLayoutManager
            adapter = RoadblockListRecyclerViewAdapter(requireContext())
            binding.recyclerView.adapter = adapter
            binding.emptyviewText.text = "Keine Wegsperre vorhanden"


            adapter.onClick = {
                val intent = Intent(activity, RoadblockActivity::class.java)
                intent.putExtra("RoadblockId", it.id)
                startActivity(intent)
            }

            // A null list is treated like an empty one and shows the empty card.
            observe(viewModel.roadblockList) { list ->

                val pl = list ?: emptyList()

                if (pl.isEmpty()) {
                    binding.cardEmptyview.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                } else {
                    adapter.setRoadblock(pl)
                    adapter.notifyDataSetChanged()

                    binding.cardEmptyview.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                }
            }

            binding.buttonDelete.setOnClickListener {

                if (adapter.selectedIds.size > 0) {
                    // Unlike the other fragments this uses activity with a safe call, so no dialog
                    // appears when the fragment is not attached.
                    activity?.alert(R.string.confirmMultiDeletion) {

                        positiveButton(android.R.string.yes) {
                            viewModel.deleteRoadblocks(adapter.selectedIds)
                            //unselect all items
                            adapter.clearSelectedIds()
                        }
                        negativeButton(android.R.string.no) {
                        }
                    }?.show()
                }
            }


            // Selecting all replaces the selection with the id of every roadblock currently in the
            // adapter; deselecting empties it.
            adapter.onCheckedSelectAllChanged = { _: CompoundButton, isChecked: Boolean ->

                if (isChecked) {
                    //select all
                    val objects = adapter.roadblocks
                    adapter.clearSelectedIds()

                    objects.forEach {
                        adapter.selectedIds.add(it.id)
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.clearSelectedIds()
                    adapter.notifyDataSetChanged()
                }
            }

            binding.buttonCreate.setOnClickListener {
                onClicktNewListener?.invoke()
            }

            return binding.root
        }

        /**
         * Reloads roadblocks each time the fragment resumes, including after RoadblockActivity
         * returns.
         */
        override fun onResume() {
            super.onResume()
            viewModel.loadRoadblocks()
        }
    }


    /**
     * Keeps the pager's pages in a plain list in insertion order; the page position is the index
     * into that list.
     */
    class SectionsPagerAdapter (fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val fragmentList: MutableList<androidx.fragment.app.Fragment> = ArrayList()

        /**
         * The position must be below getCount; the pager only asks for positions in that range.
         */
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * Notifying after the add lets the ViewPager see the new page count right away.
         */
        fun addFragment(fragment: androidx.fragment.app.Fragment) {
            fragmentList.add(fragment)
            notifyDataSetChanged()
        }

        /**
         * Removing a fragment that is not in the list leaves it unchanged but still notifies the
         * pager.
         */
        fun removeFragment(fragment: androidx.fragment.app.Fragment){
            fragmentList.remove(fragment)
            notifyDataSetChanged()
        }
    }

}
