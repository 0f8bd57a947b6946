/*
 * Shows one service object, picked by an integer id from the launching intent, as a detail screen.
 * The screen has a title, a description, a horizontal image strip, a WebView that draws the
 * object's signs, and buttons for protocols and tasks. handleIntent reads the id, the location
 * from the intent and the device's last known location, then asks the view model to load the
 * object. Observers set up in onCreate on the view model's mandator, serviceObject, taskList and
 * protocolList streams switch sections on and off as results arrive. The id -1 means no object and
 * blocks loading and most button updates. onResume reloads the object, and also the tasks once a
 * cached mandator enables task management.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.util.ListType
import at.torvaria.infra.databinding.ServiceobjectLayoutOldBinding
import at.torvaria.infra.extension.parseToUriOrNull
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.serviceobject.ImageListingPagingAdapter
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.infra.viewcontroller.protocol.ProtocolListActivity
import at.torvaria.infra.viewcontroller.task.TaskListActivity
import at.torvaria.library.storehouse.ResponseListener

import com.facebook.datasource.DataSources
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.request.ImageRequest
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.stfalcon.imageviewer.StfalconImageViewer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mu.KLogging

/**
 * Also serves as the click listener for the image strip's adapter, so tapping a thumbnail opens it
 * in a full-screen viewer.
 */
class ServiceObjectActivityOld : KodeinAppCompatActivity(),
    ImageListingPagingAdapter.OnItemClickListener {
    /**
     * Injected under the tag "basePath"; used only as the first argument when building the
     * task-creation content.
     */
    private val baseUrl: String by injector.instance("basePath")

    internal val viewModel: ServiceObjectViewModel by with(this as FragmentActivity).instance()
    /**
     * Holds the data from the latest successful mandator response; it stays null until then, so
     * onResume skips refreshTasks before the first response.
     */
    private var mandator: Mandator? = null

    /**
     * -1 means no valid id was passed; loading runs only for ids of 0 or more, and the list
     * observers do nothing while it is -1.
     */
    private var serviceObjectId: Int = -1

    /**
     * Valid only from onCreate until onDestroy; reading binding outside that window throws a
     * NullPointerException.
     */
    private var _binding: ServiceobjectLayoutOldBinding? = null
    internal val binding get() = _binding!!

    /**
     * Starts as the intent's "Location" extra and is replaced by the fused last location if that
     * one is newer; it is forwarded to both protocol screens.
     */
    private var location: Location? = null
    private var isNewTask = false

    private val myToolbar: Toolbar
        get() = binding.toolbar

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    var openMapMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ServiceobjectLayoutOldBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // JavaScript must be enabled because the signs are drawn by an injected script bundle
        // calling renderSigns; see setSignsToWebView.
        binding.containerServiceobject.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            builtInZoomControls = true

            loadsImagesAutomatically = true
        }
        binding.containerServiceobject.webView.setBackgroundColor(Color.TRANSPARENT)
        // Remote WebView debugging is switched on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        setSupportActionBar(myToolbar)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Must run after fusedLocationClient is assigned, because handleIntent uses it; calling it
        // earlier would throw on the uninitialized lateinit.
        handleIntent(intent)

        supportActionBar?.apply {
            // Let's add Back arrow
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // task controls depend on the mandator's settings
        viewModel.mandator.observe(this) {
            when (it) {
                is ResponseListener.Loading -> {
                }
                is ResponseListener.Success -> {
                    it.response.data?.let { mandator ->
                        this@ServiceObjectActivityOld.mandator = mandator
                        // Example: with id 42, task management on and templates off, the create
                        // button is hidden and tasks are fetched; with id -1 or task management
                        // off, the whole task layout is hidden. Loading and Error leave the views
                        // unchanged.
                        if (this@ServiceObjectActivityOld.serviceObjectId != -1 && mandator.taskManagementEnabled) {
                            binding.btnCreateTask.visibility = if (mandator.taskTemplatesEnabled) View.VISIBLE else View.GONE

                            refreshTasks()
                        }
                        else
                            binding.taskLayout.visibility = View.GONE
                    }
                }
                is ResponseListener.Error -> {
                }
            }
        }

        observe(viewModel.serviceObject) {
            // A null object hides the description, images, signs and task-list button, so a failed
            // or empty load leaves only the fixed controls.
            if (it != null) {
                openMapMenuItem?.isVisible = true
                binding.containerServiceobject.tvServiceobjectTitle.text = it.title
                supportActionBar?.apply {
                    title = it.title
                }
                if (it.description.isNotEmpty()) {
                    binding.containerServiceobject.tvServiceobjectDescription.text = it.description
                    binding.containerServiceobject.cllDescription.visibility =
                        View.VISIBLE
                }
                else
                    binding.containerServiceobject.cllDescription.visibility =
                        View.GONE

                if (it.mediums.isNotEmpty()) {
                    binding.containerServiceobject.cllImages.visibility = View.VISIBLE
                    val recyclerView: RecyclerView =
                        binding.containerServiceobject.recyclerViewImagelisting
                    recyclerView.layoutManager = LinearLayoutManager(
                        recyclerView.context,
                        RecyclerView.HORIZONTAL,
                        false
                    )
                    // Each thumbnail URL is the medium's baseUrl followed directly by its file,
                    // with no separator added; a new adapter is created on every emission.
                    recyclerView.adapter = ImageListingPagingAdapter(
                        recyclerView.context,
                        ArrayList(
                            it.mediums
                                .map { medium -> ImageListingPagingAdapter.ContentItem(medium.baseUrl + medium.file) }
                                .toList()
                        ), this@ServiceObjectActivityOld
                    )
                } else {
                    binding.containerServiceobject.cllImages.visibility = View.GONE
                }

                if (it.signs != null) {
                    binding.containerServiceobject.cllWebView.visibility = View.VISIBLE
                    // Pictograms are included only if they have already loaded when the object
                    // arrives; otherwise the signs are drawn with null pictograms.
                    viewModel.pictograms.value?.data?.let { pictos ->
                        setSignsToWebView(
                            it.signs.toString(),
                            viewModel.gson.toJson(pictos)

                        )
                    } ?: setSignsToWebView(it.signs.toString())
                } else {
                    binding.containerServiceobject.cllWebView.visibility = View.GONE
                }
                // Shows the list button when either the in-progress or the open count is non-null,
                // even if it is zero; the taskList observer may override this later.
                binding.btnTaskList.visibility = it.taskInfo?.stateCount?.let { taskcount ->
                    if (taskcount.inProgress != null || taskcount.open != null) View.VISIBLE else View.GONE
                } ?: View.GONE
                val layerName =
                    getLayerNameFromServiceobject(it)?.let { layerID ->
                        layerID
                    } ?: ""
                // The label is only set and shown here; when no name is found it keeps whatever
                // state it had before.
                if (!layerName.isNullOrEmpty()) {
                    binding.containerServiceobject.tvLayername.visibility = View.VISIBLE
                    binding.containerServiceobject.tvLayername.text = layerName
                }
            } else {
                binding.containerServiceobject.cllDescription.visibility =
                    View.GONE
                binding.containerServiceobject.cllImages.visibility =
                    View.GONE
                binding.containerServiceobject.cllWebView.visibility =
                    View.GONE
                binding.btnTaskList.visibility = View.GONE
            }
        }
        observe(viewModel.taskList) {
            val taskList = it ?: emptyList<ContwiseTask>()
            if (serviceObjectId != -1) {
                when {
                    // Example: a task targeting this id shows both the button and the layout; with
                    // none, templates explicitly off hides the layout; a null mandator compares
                    // unequal to false and falls to the else branch, hiding only the button.
                    taskList.any { it.targetId == serviceObjectId } -> {
                        binding.btnTaskList.visibility = View.VISIBLE
                        binding.taskLayout.visibility = View.VISIBLE
                    }
                    mandator?.taskTemplatesEnabled == false -> {
                        binding.taskLayout.visibility = View.GONE
                    }
                    else -> binding.btnTaskList.visibility = View.GONE
                }
            }
        }
        observe(viewModel.protocolList) {
            val protocolList = it ?: emptyList<Protocol>()
            if (serviceObjectId != -1) {
                // Visibility depends only on whether the list is empty, not on which object its
                // entries belong to.
                if (protocolList.isNotEmpty()) binding.btnProtocolList.visibility =
                    View.VISIBLE
                else binding.btnProtocolList.visibility = View.GONE
            }
        }
        //open protocol creation
        binding.btnCreateProtocol.setOnClickListener {
            val i = Intent(this, ProtocolActivity::class.java)
            i.apply {
                // ProtocolActivity receives the id, the newest known location if any, and the
                // NewTask flag this screen was started with.
                putExtra("ServiceObjectId", serviceObjectId)
                location?.let { loc -> putExtra("Location", loc) }
                putExtra("NewTask", isNewTask)
            }
            startActivity(i)
        }
        //open protocol list
        binding.btnProtocolList.setOnClickListener {
            val i = Intent(this, ProtocolListActivity::class.java)
            i.putExtra("ServiceObjectId", serviceObjectId)
            i.putExtra("ListType", ListType.protocol)
            location?.let { loc -> i.putExtra("Location", loc) }
            startActivity(i)
        }
        binding.btnCreateTask.setOnClickListener {
            val i = Intent(this, WebViewActivity::class.java)
            // Missing values become empty strings. They fill the format string in this order:
            // baseUrl, jwt, id, API key, member group.
            val jwt = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(UserRepository.PREF_KEY_JWT, "")
            val me = viewModel.userRepository.authenticatedUser.value?.data
            val mApiKey = me?.mandatorApiKey ?: ""
            val mg = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")
            i
                .apply {
                    putExtra("HtmlContent", getString(R.string.newTaskUrlWithServiceObject,baseUrl, jwt, serviceObjectId, mApiKey, mg))
                    putExtra("Title", getString(R.string.createNewTask))
                }
            startActivity(i)
        }

        binding.btnTaskList.setOnClickListener {
            // Does nothing until the service object has loaded.
            viewModel.serviceObject.value?.let {
                val i = Intent(this, TaskListActivity::class.java)
                i.putExtra("ServiceObjectId", serviceObjectId)
                startActivity(i)
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        // Both a missing extras bundle and a missing key give -1.
        this.serviceObjectId = intent.extras?.getInt("ServiceObjectId", -1) ?: -1
        this.isNewTask = intent.getBooleanExtra("NewTask", false)
        this.location = intent.getParcelableExtra("Location")
        // Both fine and coarse permission are needed; otherwise only the intent's location is
        // used.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The callback runs later on success, so a button tapped before then forwards the
            // intent location; a null result is ignored.
            fusedLocationClient.lastLocation.addOnSuccessListener { loc: Location? ->
                loc?.let {
                    // Compares fix timestamps, so the device location wins only when it was
                    // recorded after the intent's location.
                    if (this.location == null || this.location!!.time < loc.time) {
                        this.location = loc
                    }
                }
            }
        }
        if (serviceObjectId > -1) {
            viewModel.loadServiceObject(serviceObjectId)
        }
    }


    /**
     * Sets a client whose page-finished hook injects the signs script and then calls renderSigns.
     * The client is set before loadUrl so the hook is in place when the asset page finishes. When
     * signs is null no new client is set, but the page still reloads.
     */
    private fun setSignsToWebView(signs: String?, pictograms: String? = null) {
        signs?.let {
            logger.warn { "Got a signs json: $signs" }
            val signsNew: String = it.replace(
                "(\n)+|(\n)+|\n|(\r)+|\r|\n\r|\n\r",
                ",",
                false

            )
            binding.containerServiceobject.webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Runs in the activity's lifecycle scope, so it is cancelled on destroy; a
                    // missing bundle evaluates an empty script.
                    lifecycleScope.launch {
                        val signsBundleJs =
                            viewModel.getMobileSignsBundle(this).await().data
                                ?: ""
                        binding.containerServiceobject.webView.evaluateJavascript(
                            signsBundleJs, null
                        )
                        // JSONObject.quote turns the text into a JavaScript string literal, which
                        // JSON.parse turns back into an object in the page. Pictograms are passed
                        // as a quoted string, so renderSigns receives raw JSON text for them.
                        val signsArg = "JSON.parse(${JSONObject.quote(signsNew)})"
                        if (pictograms != null) {
                            binding.containerServiceobject.webView.evaluateJavascript("renderSigns($signsArg,${JSONObject.quote(pictograms)})", null)
                        } else {
                            binding.containerServiceobject.webView.evaluateJavascript("renderSigns($signsArg, null)", null)

                        }

                    }
                }
            }
        }
        // Loads the bundled asset page; the signs are drawn only after it finishes loading,
        // through the client above.
        binding.containerServiceobject.webView.loadUrl("file:android_asset/service_object_signs.html")
    }

    /**
     * Fire-and-forget: the awaited result is discarded here, and the visible task state comes from
     * the taskList observer.
     */
    fun refreshTasks() {
        lifecycleScope.launch {
            viewModel.loadTasks(this).await()
        }
    }

    /**
     * Returns true only when an active network exists and reports connected or connecting.
     */
    private fun verifyNetworkConnection(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    // Handle Back Arrow button action (added during onCreate())
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed before the binding reference is cleared, since it is reached
        // through the binding.
        binding.containerServiceobject.webView.destroy()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pauses and resumes the WebView together with the activity.
        binding.containerServiceobject.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.containerServiceobject.webView.onResume()
        // Runs on every resume, so changes made in screens started from here appear when the user
        // returns.
        if (mandator?.taskManagementEnabled == true)
            refreshTasks()
        if (serviceObjectId != -1) {
            viewModel.loadServiceObject(serviceObjectId)
        }
    }

    /**
     * Returns the name of the first available layer of the signed-in user whose id matches the
     * object's layerId. It returns null when there is no user data, no layer list or no match.
     */
    private fun getLayerNameFromServiceobject(serviceObject: ServiceObject): String? {
        val currentUserState = viewModel.userRepository.authenticatedUser.value
        return currentUserState?.data?.availableLayers?.let { layerList ->
            val currentLocalLayer = layerList.firstOrNull { it.id == serviceObject.layerId }
            currentLocalLayer?.name
        }
    }

    override fun onClick(
        adapter: ImageListingPagingAdapter,
        resItem: ImageListingPagingAdapter.ContentItem,
        view: View,
        position: Int
    ) {
        val imagePipeline = Fresco.getImagePipeline()
        // An unparseable path opens nothing; otherwise the viewer shows just this one image.
        parseToUriOrNull(resItem.fullPath)?.let {
            StfalconImageViewer.Builder(this, listOf(it)) { imageView, image ->
                val dataSource = imagePipeline.fetchDecodedImage(ImageRequest.fromUri(image), this)
                lifecycleScope.launch {
                    try {
                        val result = withContext(Dispatchers.IO) { DataSources.waitForFinalResult(dataSource) }
                        val bitmap = result?.get()
                        // Only bitmap results are set on the view; anything else leaves it empty,
                        // and errors are logged.
                        if (bitmap is CloseableBitmap) {
                            imageView.setImageDrawable(
                                bitmap.underlyingBitmap.toDrawable(
                                    resources
                                )
                            )
                        }
                    } catch (t: Throwable) {
                        logger.error("Error load Image", t)
                    } finally {
                        // Closed in finally so the data source is released on success, on failure
                        // and on cancellation.
                        dataSource.close()
                    }
                }
            }.show()
        }
    }

    /**
     * Provides the logger used for the signs dump and for image-load errors.
     */
    companion object : KLogging()
}
