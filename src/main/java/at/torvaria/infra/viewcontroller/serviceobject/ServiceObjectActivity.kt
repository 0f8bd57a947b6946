/*
 * Shows one service object in a pager of five pages (info, sign, protocol, image, task) that the
 * top button group switches. onCreate builds the adapter, reads the id, new-task flag and location
 * from the intent, and registers itself with the protocol, sign and task pages. It then observes
 * the view model: the service object fills the header and decides whether the image and sign pages
 * show, the mandator decides the task page, and task and protocol lists flow into their pages.
 * Showing or hiding a page goes through isEnableSegment, which updates the button, the adapter
 * flag and the visible list together.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.baselibrary.extenstion.toBitmap
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.util.FilterTaskListUtils
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.databinding.ServiceobjectLayoutBinding
import at.torvaria.infra.service.util.icon.IconBuilder
import at.torvaria.infra.view.util.IconManager
import at.torvaria.infra.viewcontroller.serviceobject.image.ServiceObjectImageFragment
import at.torvaria.infra.viewcontroller.serviceobject.info.ServiceObjectInfoFragment
import at.torvaria.infra.viewcontroller.serviceobject.protocol.ServiceObjectProtocolFragment
import at.torvaria.infra.viewcontroller.serviceobject.sign.ServiceObjectSignFragment
import at.torvaria.infra.viewcontroller.serviceobject.task.ServiceObjectTaskFragment
import at.torvaria.library.storehouse.ResponseListener
import com.github.salomonbrys.kodein.Instance
import com.github.salomonbrys.kodein.With
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mu.KLogging

/**
 * Serves as data source for the protocol, sign and task pages and as event listener for the
 * protocol and task pages; the fragments reach it only after onCreate registers it.
 */
class ServiceObjectActivity : KodeinAppCompatActivity(),
    ServiceObjectProtocolFragment.OnEventListener,
    ServiceObjectProtocolFragment.OnDataSource,
    ServiceObjectSignFragment.OnDataSource,
    ServiceObjectTaskFragment.OnDataSource,
    ServiceObjectTaskFragment.OnEventListener {

    companion object : KLogging()

    /**
     * Keeps one instance of each of the five pages for the activity's lifetime and shows a subset
     * of them; the flags, the full list and the visible list all use the order info, sign,
     * protocol, image, task.
     */
    class PagerAdapter(fm : FragmentActivity) : FragmentStateAdapter(fm)  {

        /**
         * One visibility flag per slot in the fixed order; changing a flag has no effect on the
         * pager until update() runs.
         */
        private val fragmentMap = arrayListOf<Boolean>(true,true,true,true,true)
        /**
         * All five instances; a fragment's index here is its stable item id, whether or not its
         * page is shown.
         */
        private val fragment = ArrayList<Fragment>()
        /**
         * Currently shown pages in slot order, rebuilt by update(); the pager's positions index
         * into this list.
         */
        private val convertFragment = ArrayList<Fragment>()

        companion object {
            // Section names accepted by getFragment and by both isEnableSegment methods.
            val TAG_INFO = "info"
            val TAG_SIGN = "sign"
            val TAG_PROTOCOL = "protocol"
            val TAG_IMAGE = "image"
            val TAG_TASK = "task"
        }

        /**
         * Reusing the fragments the pager restored under tag f plus item id keeps the instances
         * the activity pushes data into the same ones on screen after recreation; a missing tag or
         * a fragment of another type falls back to a new instance.
         */
        init {
            fragment.add(restoredFragment(fm, 0) as? ServiceObjectInfoFragment ?: ServiceObjectInfoFragment.newInstance())
            fragment.add(restoredFragment(fm, 1) as? ServiceObjectSignFragment ?: ServiceObjectSignFragment.newInstance())
            fragment.add(restoredFragment(fm, 2) as? ServiceObjectProtocolFragment ?: ServiceObjectProtocolFragment.newInstance())
            fragment.add(restoredFragment(fm, 3) as? ServiceObjectImageFragment ?: ServiceObjectImageFragment.newInstance())
            fragment.add(restoredFragment(fm, 4) as? ServiceObjectTaskFragment ?: ServiceObjectTaskFragment.newInstance())
        }

        /**
         * The fragment the pager restored for this item id after recreation, if any.
         */
        private fun restoredFragment(fm : FragmentActivity, id : Int) = fm.supportFragmentManager.findFragmentByTag("f$id")

        /**
         * Looks in the full list, so hidden pages still receive data; unknown names give null. The
         * cast to T is unchecked under type erasure, so the caller's T must match the tag.
         */
        fun <T : Fragment> getFragment(name : String) : T? {
            return when(name) {
                TAG_INFO -> fragment.get(0)
                TAG_SIGN -> fragment.get(1)
                TAG_PROTOCOL -> fragment.get(2)
                TAG_IMAGE -> fragment.get(3)
                TAG_TASK -> fragment.get(4)
                else -> null
            } as? T

        }

        /**
         * Example: flags true, false, true, false, true give the visible list info, protocol,
         * task. Until the first call the pager reports zero items.
         */
        fun update() {
            convertFragment.clear()
            var count = 0
            fragmentMap.forEach {
                if(it) {
                    convertFragment.add(fragment[count])
                }
                count++
            }
            // Makes the pager re-query item count, ids and containsItem against the new list.
            notifyDataSetChanged()
        }

        /**
         * Maps a slot in the fixed five-slot order to its position among the shown pages by
         * counting the enabled slots before it. With flags true, false, true, true, true, slot 3
         * (image) counts info and protocol and returns 2. A slot of 5 or more returns the number
         * of enabled slots.
         */
        fun getPageIndex(position : Int) : Int {
            var count = 0
            var compareCount = 0
            fragmentMap.forEach {
                if(compareCount == position) {
                    return count
                }
                if(it) {
                    count++
                }
                compareCount++
            }
            return count
        }

        /**
         * Only records the flag; update() must be called afterwards. Unknown names are ignored.
         */
        fun isEnableSegment(name : String, isEnabled : Boolean) {
            when(name) {
                TAG_INFO -> fragmentMap.set(0, isEnabled)
                TAG_SIGN -> fragmentMap.set(1, isEnabled)
                TAG_PROTOCOL -> fragmentMap.set(2, isEnabled)
                TAG_IMAGE -> fragmentMap.set(3, isEnabled)
                TAG_TASK -> fragmentMap.set(4, isEnabled)

            }

        }

        override fun getItemCount() = convertFragment.size
        /**
         * Hands back the kept instance instead of building a new one, so data pushed into it
         * earlier is what the page shows.
         */
        override fun createFragment(position: Int)= convertFragment[position]
        /**
         * Returns the slot index. With visible pages info, protocol, task, position 1 has id 2;
         * ids stay fixed when other pages are hidden.
         */
        override fun getItemId(position: Int) = fragment.indexOf(convertFragment[position]).toLong()
        /**
         * Tells FragmentStateAdapter which ids are still shown, so it can drop the state of pages
         * that were hidden.
         */
        override fun containsItem(itemId: Long) = convertFragment.any { fragment.indexOf(it).toLong() == itemId }

    }

    /**
     * Binds the view model with this activity passed as the FragmentActivity argument of the
     * binding.
     */
    private val viewModel : ServiceObjectViewModel by With(FragmentActivityTypeReference(), this).Instance(ServiceObjectViewModelTypeReference())
    private val compositeIconBuilder : IconBuilder by injector.Instance(IconBuilderTypeReference())
    private val iconManager : IconManager by injector.Instance(IconManagerTypeReference())
    /**
     * Injected under the tag basePath; used as the first argument of the new-task URL in
     * createTask.
     */
    private val baseUrl: String by injector.instance("basePath")
    /**
     * Set in onCreate before handleIntent, which uses it to request the last known location.
     */
    private lateinit var fusedLocationClient: com.google.android.gms.location.FusedLocationProviderClient


    private val myToolbar: Toolbar
        get() = binding.includeToolbarActionbar.toolbar

    private lateinit var pageAdapter : PagerAdapter

    private var _binding: ServiceobjectLayoutBinding? = null
    /**
     * Valid only between inflation in onCreate and onDestroy; any access outside that span throws.
     */
    private val binding get() = _binding!!

    /**
     * -1 means the intent carried no id; the mandator observer then drops the task page.
     */
    private var serviceObjectId = -1
    private var isNewTask: Boolean = false
    /**
     * Location handed to the protocol page: the intent's, replaced in handleIntent by a newer
     * device fix.
     */
    private var location: Location? = null

    /**
     * Keeps the top button and the pager page in step for one section, then rebuilds the visible
     * list; pageAdapter must already be set.
     */
    private fun isEnableSegment(name: String, isEnabled : Boolean) {
        when(name) {
            PagerAdapter.TAG_INFO -> {
                binding.navInfo.visibility = if(isEnabled) View.VISIBLE else View.GONE
                pageAdapter.isEnableSegment(PagerAdapter.TAG_INFO, isEnabled)
            }
            PagerAdapter.TAG_SIGN -> {
                binding.navSign.visibility = if(isEnabled) View.VISIBLE else View.GONE
                pageAdapter.isEnableSegment(PagerAdapter.TAG_SIGN, isEnabled)
            }
            PagerAdapter.TAG_PROTOCOL -> {
                binding.navProtocolList.visibility = if(isEnabled) View.VISIBLE else View.GONE
                pageAdapter.isEnableSegment(PagerAdapter.TAG_PROTOCOL, isEnabled)
            }
            PagerAdapter.TAG_IMAGE -> {
                binding.navImages.visibility = if(isEnabled) View.VISIBLE else View.GONE
                pageAdapter.isEnableSegment(PagerAdapter.TAG_IMAGE, isEnabled)
            }
            PagerAdapter.TAG_TASK -> {
                binding.navTaskList.visibility = if(isEnabled) View.VISIBLE else View.GONE
                pageAdapter.isEnableSegment(PagerAdapter.TAG_TASK, isEnabled)
            }
        }
        pageAdapter.update()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ServiceobjectLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(myToolbar)

        // add back arrow to toolbar
        supportActionBar?.setTitle(getString(R.string.info))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this)
        // The adapter must exist before handleIntent, which pushes data into the protocol page.
        // update() runs first so all five pages show until observers hide some.
        pageAdapter = PagerAdapter(this)
        pageAdapter.update()

        handleIntent(intent)

        binding.viewPaper.adapter = pageAdapter

        // Registers this activity on the kept instances; because getFragment ignores visibility,
        // this also covers pages hidden later.
        pageAdapter.getFragment<ServiceObjectProtocolFragment>(PagerAdapter.TAG_PROTOCOL)?.setOnEventListener(this)
        pageAdapter.getFragment<ServiceObjectProtocolFragment>(PagerAdapter.TAG_PROTOCOL)?.setOnDataSource(this)

        pageAdapter.getFragment<ServiceObjectSignFragment>(PagerAdapter.TAG_SIGN)?.setOnDataSource(this)
        pageAdapter.getFragment<ServiceObjectTaskFragment>(PagerAdapter.TAG_TASK)?.setOnDataSource(this)
        pageAdapter.getFragment<ServiceObjectTaskFragment>(PagerAdapter.TAG_TASK)?.setOnEventListener(this)

        // Swiping is off; pages change only through the top button group.
        binding.viewPaper.setUserInputEnabled(false)

        binding.buttonGroupTop.setOnPositionChangedListener {
            // The button group's position is mapped through getPageIndex, which treats it as a
            // slot in the fixed five-slot order.
            binding.viewPaper.setCurrentItem(pageAdapter.getPageIndex(it), true);
        }

        // Keeps the task page only when an id was given and the mandator has task management
        // enabled, then loads the tasks; loading, error and null responses change nothing.
        viewModel.mandator.observe(this) { response ->
            when (response) {
                is ResponseListener.Loading, is ResponseListener.Error, null -> {
                }
                is ResponseListener.Success -> {
                    response.response.data?.run {
                        if(serviceObjectId != -1 && taskManagementEnabled) {
                            pageAdapter.getFragment<ServiceObjectTaskFragment>(PagerAdapter.TAG_TASK)?.setData(taskTemplatesEnabled)
                            refreshTasks()
                        } else {
                            isEnableSegment(PagerAdapter.TAG_TASK, false)
                        }
                    }
                }
            }
        }

        // Each new service object refreshes the header and every page, and decides which of the
        // image and sign pages are shown.
        observe(viewModel.serviceObject) { serviceObject ->
            serviceObject?.let { serviceObject ->
                binding.serviceObjectTheaserView.poiName = serviceObject.title

                // An empty description leaves the header's previous text in place.
                if(serviceObject.description.length > 0) {
                    binding.serviceObjectTheaserView.poiDescription = serviceObject.description
                }

                val compositeIconById = compositeIconBuilder.getCompositeIconById(serviceObject.id)
                val compositeIcon = iconManager.createIcon(compositeIconById)
                val bitmap: Bitmap? = compositeIcon?.toBitmap()

                // Stays null when either the icon or its bitmap is missing, and that null is
                // passed on to the header and both fragments.
                var bitmapDrawable : BitmapDrawable? = null
                if (compositeIcon != null && bitmap != null) {
                    bitmapDrawable = BitmapDrawable(resources, bitmap)
                }
                binding.serviceObjectTheaserView.setIconDrawable(bitmapDrawable)

                pageAdapter.getFragment<ServiceObjectProtocolFragment>(PagerAdapter.TAG_PROTOCOL)?.setData(bitmapDrawable)
                pageAdapter.getFragment<ServiceObjectTaskFragment>(PagerAdapter.TAG_TASK)?.setData(bitmapDrawable)

                val list = viewModel.loadIcons()
                val mand = viewModel.loadMandator()

                pageAdapter.getFragment<ServiceObjectInfoFragment>(PagerAdapter.TAG_INFO)?.setData(
                    serviceObject.description,
                    serviceObject, list,
                    mand?.svgIconConfig)

                // The image page is shown only when the object has media.
                if(serviceObject.mediums.isNotEmpty()) {
                    isEnableSegment(PagerAdapter.TAG_IMAGE, true)
                    pageAdapter.getFragment<ServiceObjectImageFragment>(PagerAdapter.TAG_IMAGE)?.setData(
                        serviceObject.mediums)
                } else {
                    isEnableSegment(PagerAdapter.TAG_IMAGE, false)
                }

                // The sign page is shown whenever signs is non-null; the pictograms go along as
                // JSON when loaded, otherwise as null.
                if(serviceObject.signs != null) {
                    isEnableSegment(PagerAdapter.TAG_SIGN, true)

                    if(viewModel.pictograms.value != null && viewModel.pictograms.value!!.data != null) {
                        pageAdapter.getFragment<ServiceObjectSignFragment>(PagerAdapter.TAG_SIGN)?.setData(
                            serviceObject.signs.toString(), viewModel.gson.toJson(viewModel.pictograms.value!!.data))
                    }
                    else {
                        pageAdapter.getFragment<ServiceObjectSignFragment>(PagerAdapter.TAG_SIGN)?.setData(
                            serviceObject.signs.toString(), null)
                    }
                }
                else {
                    isEnableSegment(PagerAdapter.TAG_SIGN, false)
                }

                val layerName = getLayerNameFromServiceobject(serviceObject)
                // A missing or empty layer name keeps the previous subtitle.
                if (layerName?.isNotEmpty() == true) {
                    supportActionBar?.subtitle = layerName
                }
            }
        }

        // Tasks are filtered down to this service object; a null result becomes an empty list.
        observe(viewModel.taskList) {
            pageAdapter.getFragment<ServiceObjectTaskFragment>(PagerAdapter.TAG_TASK)?.setData(
                serviceObjectId, FilterTaskListUtils.filterTasks(it, serviceObjectId) ?: emptyList())
        }

        observe(viewModel.protocolList) {
            // A null list is shown as empty.
            pageAdapter.getFragment<ServiceObjectProtocolFragment>(PagerAdapter.TAG_PROTOCOL)?.setData(it ?: emptyList())
        }
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    private fun verifyNetworkConnection(): Boolean {
        val cm: ConnectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnectedOrConnecting
    }

    /**
     * Finds the layer matching the object's layerId among the signed-in user's layers; null when
     * there is no user, no layer list or no match.
     */
    private fun getLayerNameFromServiceobject(serviceObject: ServiceObject): String? {
        val user = viewModel.userRepository.authenticatedUser.value?.data
        var layerName: String? = null
        layerName = user?.availableLayers?.find { layer -> layer.id == serviceObject.layerId }?.name
        return layerName
    }

    /**
     * Runs in lifecycleScope, so the load is cancelled if the activity is destroyed first.
     */
    private fun refreshTasks() {
        lifecycleScope.launch {
            viewModel.loadTasks(this).await()
        }
    }

    private fun handleIntent(intent: Intent) {
        // Missing extras fall back to false, -1 and null.
        isNewTask = intent.getBooleanExtra("NewTask", false)
        serviceObjectId = intent.extras?.getInt("ServiceObjectId", -1) ?: -1
        location = intent.getParcelableExtra("Location")

            // we need the permissions, otherwise we can't determine the correct location

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The fix arrives later, so the protocol page first gets the intent's location (or
                // null) below and is given the chosen location again once the fix arrives.
                fusedLocationClient.lastLocation.addOnSuccessListener { location -> // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        // With no intent location any fix is taken; otherwise the later timestamp
                        // wins. For example, an intent location at time 1000 and a fix at 2000
                        // keep the fix.
                        if (this.location == null) {
                            this.location = location
                        } else {
                            // We trust the more recent location more!
                            if (this.location!!.time < location.time) {
                                this.location = location
                            }
                        }
                    }
                    // Runs on every successful lookup, even with a null fix, resending the current
                    // choice.
                    pageAdapter.getFragment<ServiceObjectProtocolFragment>(PagerAdapter.TAG_PROTOCOL)?.setData(serviceObjectId, isNewTask, this.location)
                }
            }

        // On first start onResume also requests this load, since it runs after onCreate.
        if (serviceObjectId > -1) {
            viewModel.loadServiceObject(serviceObjectId)
        }

        // Sent at once with the intent's location; without both location permissions this is the
        // only location the page gets.
        pageAdapter.getFragment<ServiceObjectProtocolFragment>(PagerAdapter.TAG_PROTOCOL)?.setData(serviceObjectId, isNewTask, location)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the shown data is refreshed each time the activity returns
        // to the foreground.
        if (serviceObjectId != -1) {
            viewModel.loadServiceObject(serviceObjectId)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.protocol_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close item ends the activity outright.
            R.id.action_close -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding so the view tree is not held after destruction; binding must not be
        // used after this.
        _binding = null
    }

    override fun deleteProtocols(ids: List<Int>) {
        // Deletes for the service object this screen shows.
        viewModel.deleteProtocols(serviceObjectId, ids)
    }

    override fun loadProtocols() {
        // Protocols are refreshed by reloading the whole service object for the current id.
        viewModel.loadServiceObject(serviceObjectId)
    }

    override fun getProtocolList(): List<Protocol>? {
        // The current cached value; null until the view model has set it.
        return viewModel.protocolList.value
    }

    override suspend fun getMobileSignsBundle(scope: CoroutineScope): String {
        // Suspends until the bundle loads; missing data gives an empty string.
        return viewModel.getMobileSignsBundle(scope).await().data ?: ""
    }

    override fun getMandatorApiKey() : String? {
        // Null when no user is signed in or the user has no key.
        return viewModel.userRepository.authenticatedUser.value?.data?.mandatorApiKey
    }

    override fun getTaskList() : List<ContwiseTask>? {
        return viewModel.taskList.value
    }

    override fun createTask() {
        // Builds the new-task URL from the stored JWT, API key and member group and opens it in
        // WebViewActivity; a missing key becomes an empty string, and so do missing preferences.
        val i = Intent(this, WebViewActivity::class.java)
        val jwt = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(UserRepository.PREF_KEY_JWT, "")
        val mApiKey = getMandatorApiKey() ?: ""
        val mg = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")
        // The argument order must match the placeholders of newTaskUrlWithServiceObject: base
        // path, JWT, service object id, mandator API key, member group.
        i.putExtra("HtmlContent", getString(R.string.newTaskUrlWithServiceObject, baseUrl, jwt, serviceObjectId, mApiKey, mg))
        // Title shown by WebViewActivity for the opened page.
        i.putExtra("Title", getString(R.string.createNewTask))
        startActivity(i)
    }
}
