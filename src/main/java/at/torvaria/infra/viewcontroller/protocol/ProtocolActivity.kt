/*
 * Screen for creating, editing or deleting a protocol, which can be tied to a service object and
 * to tasks. handleIntent reads the launch extras into serviceObjectId, taskIds and isNewTask, then
 * asks the view model to load the service object and any protocol being edited. Observers on the
 * view model's LiveData fill the status dropdown, title, comment, images and task list. On save,
 * viewToModel turns the views back into a Protocol for the view model. The taskIds and adapter
 * fields are shared between intent handling, the task observer and viewToModel, so the intent is
 * read before any observer is registered.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.graphics.drawable.BitmapDrawable
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import at.torvaria.baselibrary.anko.alert
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.baselibrary.extenstion.toBitmap
import at.torvaria.baselibrary.util.checkAndRequestCameraAndExternalStoragePermission
import at.torvaria.baselibrary.util.hasExternalStoragePermission
import at.torvaria.baselibrary.util.map.convertToPosition
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.util.FilterTaskListUtils
import at.torvaria.infra.databinding.ProtocolActivityLayoutBinding
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.service.util.icon.IconBuilder
import at.torvaria.infra.view.LoadImagesListener
import at.torvaria.infra.view.component.MaterialSpinnerAdapter
import at.torvaria.infra.view.serviceobject.ServiceObjectTheaserView
import at.torvaria.infra.view.task.TaskListRecyclerViewAdapter
import at.torvaria.infra.view.util.IconManager
import at.torvaria.infra.viewcontroller.search.ServiceSearchActivity
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity
import at.torvaria.infra.viewcontroller.task.TaskActivity
import at.torvaria.infra.viewcontroller.task.TaskListType
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.FusedLocationProviderClient
import kotlinx.coroutines.launch
import mu.KLogger
import mu.KotlinLogging
import java.util.Date
import java.util.LinkedHashMap

/**
 * Implements LoadImagesListener so the image container can switch the save button off while images
 * are still loading.
 */
class ProtocolActivity : BaseLKodeinAppCompatActivity<ProtocolActivityLayoutBinding>(), LoadImagesListener {

    val logger: KLogger = KotlinLogging.logger {}

    /**
     * The view model comes from Kodein with this activity passed in as the FragmentActivity
     * argument, so its LiveData is observed against this screen's lifecycle.
     */
    val viewModel by with(this as FragmentActivity).instance<ProtocolViewModel>()
    private val compositeIconBuilder: IconBuilder by instance()
    private val iconManager: IconManager by instance()

    /**
     * serviceObjectId
     *
     * if serviceObjectId >  -1, then a serviceObjectId was passed in and is already present
     *
     * if serviceObjectId <= -1, then the is user must select an serviceObject by selecting a way or a serviceObject
     */
    private var serviceObjectId: Int? = null

    /**
     * taskIds:
     *
     * indicates that protocol was created in task workflow. The given IDS indicates which tasks can be finished
     * by saving this protocol.
     *
     * if list is empty then this protocol was not started by a task. It is created an can/must be assigned to tasks manually.
     */
    private var taskIds: MutableList<Int> = ArrayList()
    /**
     * Set from the "NewTask" extra; when true, saving creates a new task, so both task cards stay
     * hidden.
     */
    private var isNewTask: Boolean = false
    /**
     * Set only in handleIntent, when the launch intent carried task ids. Later changes to taskIds
     * made by modelToView do not change it, so whether the task checkboxes are locked depends on
     * how the screen was opened.
     */
    private var fromTask: Boolean = false
    /**
     * Rebuilt on every task list emission. viewToModel reads its selectedIds as finishTaskIds, so
     * while it is null a saved protocol finishes no tasks.
     */
    internal var adapter: TaskListRecyclerViewAdapter? = null

    // Declaration of the two LinkedHashMaps
    private lateinit var statusMap: LinkedHashMap<String, Int>
    /**
     * Both maps share the same status labels, but statusWithNewObjectMap adds the new object
     * entry. Only the keys are given to the dropdown, and the chosen label text is what
     * viewToModel stores as status.
     */
    private lateinit var statusWithNewObjectMap: LinkedHashMap<String, Int>

    // LinearLayoutManager of the task list
    private lateinit var linearLayoutManager: LinearLayoutManager

    // location of the user
    private var location: Location? = null

    /**
     * Assigned in onCreate before handleIntent runs, because handleIntent queries its last
     * location.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    private val myToolbar
        get() = binding.toolbar

    /**
     * Only touched through safe calls, so nothing happens while it is null. It is made visible
     * once a service object or a protocol with a position is known.
     */
    var openMapMenuItem: MenuItem? = null

    /**
     * Gives the base activity the view binding that the rest of the class reaches through binding.
     */
    override fun inflateBinding(): ProtocolActivityLayoutBinding {
        return ProtocolActivityLayoutBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        setSupportActionBar(myToolbar)


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        handleIntent(intent)


        // Initialize the LinkedHashMap with static keys and values
        statusMap = linkedMapOf(
            getString(R.string.protocol_status_ok) to 1,
            getString(R.string.protocol_status_minor_damage) to 2,
            getString(R.string.protocol_status_major_damage) to 3,
            getString(R.string.protocol_status_missing) to 4,
            getString(R.string.protocol_status_emergency) to 5,
            getString(R.string.protocol_status_new_wayblock) to 7
        )


        // Initialize the LinkedHashMap with static keys and values
        statusWithNewObjectMap = linkedMapOf(
            getString(R.string.protocol_status_ok) to 1,
            getString(R.string.protocol_status_minor_damage) to 2,
            getString(R.string.protocol_status_major_damage) to 3,
            getString(R.string.protocol_status_missing) to 4,
            getString(R.string.protocol_status_emergency) to 5,
            getString(R.string.protocol_status_new_wayblock) to 7,
            getString(R.string.protocol_status_new_object) to 0
        )

        // No service object is selected yet, so the dropdown starts with the list that includes
        // the new object entry. The serviceObject observer replaces it with the shorter list.
        val items = statusWithNewObjectMap.keys.toTypedArray()
        val statusAdapter = MaterialSpinnerAdapter(
            this,
            android.R.layout.simple_dropdown_item_1line,
            items
        )
        binding.containerContentProtocol.filledDropdownStatusSelection.setAdapter(statusAdapter)
        // Example: launched with TaskIds [4, 9], the default is the ok status. Launched without
        // task ids, the default is the new object status.
        if (taskIds.isNotEmpty()) {
            //IF IS A TASK
            binding.containerContentProtocol.filledDropdownStatusSelection.setText(getString(R.string.protocol_status_ok))


        } else {
            binding.containerContentProtocol.filledDropdownStatusSelection.setText(
                getString(
                    R.string.protocol_status_new_object)
            )

        }


        binding.containerContentProtocol.filledDropdownStatusSelection.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Do nothing
                }

                // Runs on every change, including the programmatic setText calls in the observers,
                // so any icon drawn beside the status is cleared whenever the text changes.
                override fun afterTextChanged(s: Editable?) {
                    // Remove the compound drawables when text changes
                    binding.containerContentProtocol.filledDropdownStatusSelection.setCompoundDrawables(null, null, null, null)
                }
            }
        )

        // Shows a search bar and a prompt in the service object view until an object is chosen.
        binding.containerContentProtocol.serviceObjectTheaserView.isSearchbarVisible = true
        binding.containerContentProtocol.serviceObjectTheaserView.poiName = getString(R.string.chooseServiceobjectOrWay)


        /**
         * Getting Image size from Preferences
         *
         */
        val mPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Example: if the preference is missing, the default "2048" gives 2048, and a stored
        // "1024" gives 1024. The same value caps both image height and width.
        val maxImageSize = mPrefs.getString(UserRepository.PREF_MAX_IMAGE_SIZE, "2048")?.toInt() ?: 2048

        binding.containerContentProtocol.imageContainerLayout.maxImageHeight = maxImageSize
        binding.containerContentProtocol.imageContainerLayout.maxImageWidth = maxImageSize
        // With this activity as listener, startLoadingImages and finishLoadingImages at the end of
        // the class can toggle the save button.
        binding.containerContentProtocol.imageContainerLayout.loadImagesListener = this
        binding.containerContentProtocol.imageButtomAddnewimage.setOnClickListener {
            binding.containerContentProtocol.imageContainerLayout.addOverImagePicker()
        }


        // A non-null object swaps the dropdown to the list without the new object entry and resets
        // the status to ok. It also overwrites the title field with the object's title, sets the
        // icon and shows the view. A null object hides the view.
        observe(this, viewModel.serviceObject) { serviceObject ->
            getBindingAsync {
                if (serviceObject != null) {
                    openMapMenuItem?.isVisible = true


                    val items = statusMap.keys.toTypedArray()
                    val adapter = MaterialSpinnerAdapter(
                        this@ProtocolActivity,
                        android.R.layout.simple_dropdown_item_1line,
                        items
                    )
                    binding.containerContentProtocol.filledDropdownStatusSelection.setAdapter(adapter)

                    binding.containerContentProtocol.filledDropdownStatusSelection.setText(getString(R.string.protocol_status_ok))

                    binding.containerContentProtocol.formTitleText.setText(serviceObject.title)
                    binding.containerContentProtocol.serviceObjectTheaserView.poiName = serviceObject.title
                    // Keeps the current description text when the service object has an empty
                    // description.
                    if (serviceObject.description.isNotEmpty()) {
                        binding.containerContentProtocol.serviceObjectTheaserView.poiDescription =
                            serviceObject.description
                    }

                    // also runs on the nullable result, so if createIcon or toBitmap yields null,
                    // setIconDrawable is still called, with null.
                    val compositeIcon = compositeIconBuilder.getCompositeIconById(serviceObject.id)
                    iconManager.createIcon(compositeIcon)?.toBitmap()
                        ?.let { bmp -> BitmapDrawable(resources, bmp) }
                        .also {
                            binding.containerContentProtocol.serviceObjectTheaserView.setIconDrawable(it)
                        }

                    binding.containerContentProtocol.serviceObjectTheaserView.visibility =
                        View.VISIBLE

                } else {

                    binding.containerContentProtocol.serviceObjectTheaserView.visibility =
                        View.GONE


                }
            }
        }

        // Receives null too, since handleIntent sets editProtocol to null when nothing is being
        // edited. In that case modelToView returns at once, but the mandator check below still
        // runs.
        observe(this, viewModel.editProtocol) {

            modelToView(it)

            val mandator  = viewModel.loadMandator()
            getBindingAsync {
                if (mandator != null && mandator.taskManagementEnabled) {

                    // The card for attaching this protocol to tasks by hand appears only for a
                    // plain protocol, one that neither creates a task nor was started from tasks.
                    if (!isNewTask && taskIds.isEmpty()) {
                        binding.containerContentProtocol.cardProtocolToTask.visibility = View.VISIBLE
                    }

                    // Runs in lifecycleScope, so loading the tasks is cancelled if the activity is
                    // destroyed before it completes.
                    lifecycleScope.launch {
                        viewModel.loadTasks(this, taskIds).await()
                    }

                } else {
                    //IF MANDATOR DOES NOT GRANT TASK MANAGEMENT
                    binding.containerContentProtocol.cardProtocolToTask.visibility = View.GONE
                }
            }
        }

        // Example: existing text "Fence broken" plus the chosen comment "Check again" becomes
        // "Fence broken\nCheck again". Posting null afterwards stops the same comment being
        // appended again when the observer fires once more, and the null is then ignored.
        observe(this, viewModel.selectedProtocolComment) { comment ->
            getBindingAsync {
                if (comment != null) {
                    val oldText = binding.containerContentProtocol.rtEditText.text

                    if (!oldText.isNullOrEmpty()) {
                        val newText = oldText.toString() + "\n" + comment
                        binding.containerContentProtocol.rtEditText.setText(newText)
                    } else {
                        binding.containerContentProtocol.rtEditText.setText(comment)
                    }

                    // Reset the selected comment to null
                    viewModel.selectedProtocolComment.postValue(null)
                }
            }

        }



        observeIfNotNull(this,viewModel.taskList) { tasks ->

            getBindingAsync {


                //IF PROTOCOL WAS STARTED BY A TASK
                val serviceObjectIdIsSet = serviceObjectId != null && serviceObjectId!! > -1
                // Example: with taskIds [3] and serviceObjectId -1, only task 3 is shown. With
                // serviceObjectId 12, all tasks pass on to FilterTaskListUtils, which is also
                // given that id. With neither, the list is empty. serviceObjectId is null when the
                // intent had no extras.
                val tasksToShow = if (taskIds.isNotEmpty() && !serviceObjectIdIsSet) {
                    tasks.filter { task -> taskIds.contains(task.id) }
                } else if (serviceObjectIdIsSet) {
                    tasks
                } else {
                    emptyList()
                }


                // A new layout manager and adapter are created on every emission, so earlier
                // checkbox choices are replaced by the current taskIds.
                linearLayoutManager = LinearLayoutManager(this@ProtocolActivity)
                binding.containerContentProtocol.rvTasks.layoutManager = linearLayoutManager

                adapter = TaskListRecyclerViewAdapter(this@ProtocolActivity)


                //set tasks to adapter
                adapter?.setTasks(
                    FilterTaskListUtils.filterTasks(
                        tasksToShow,
                        serviceObjectId,
                        TaskListType.ProtocolTasks,
                        true
                    ) ?: emptyList()
                )


                // Tasks passed in at launch stay checked and cannot be unchecked, because the
                // checkboxes are switched off.
                if (taskIds.isNotEmpty() && fromTask) {
                    //SETTING ADAPTER CHECKBOXES NOT ACTIVE
                    adapter?.checkboxesActive = false
                }

                // Preselects the tasks that came from the launch intent or from the edited
                // protocol's finishTaskIds.
                adapter?.selectedIds = taskIds

                binding.containerContentProtocol.rvTasks.adapter = adapter

                // Checking select all clears the selection and then adds the id of every task
                // currently in the adapter. Unchecking only clears it. Either way
                // notifyDataSetChanged redraws every checkbox.
                adapter!!.onCheckedSelectAllChanged = { source, isChecked ->


                    if(isChecked){

                        var tasks = adapter?.getTasks()

                        adapter?.clearSelectedIds()
                        tasks?.forEach{ contwiseTask ->
                            adapter?.selectedIds?.add(contwiseTask.id)
                        }

                        adapter?.notifyDataSetChanged()

                    }else{

                        adapter?.clearSelectedIds()
                        adapter?.notifyDataSetChanged()

                    }


                }





                //if at least one task and not new task then show task card
                if (adapter?.getTasks()?.isNotEmpty() == true && !isNewTask) {
                    binding.containerContentProtocol.cardTask.visibility = View.VISIBLE
                } else {
                    binding.containerContentProtocol.cardTask.visibility = View.GONE
                }

                // Opens the task with its localId under "TaskId", not its id.
                adapter?.onClick = { task ->
                    val intent = Intent(this@ProtocolActivity, TaskActivity::class.java).apply {
                        // Add the task id to the Intent extras
                        putExtra("TaskId", task.localId)
                    }
                    startActivity(intent)
                }

            }

        }


        // Builds the Protocol from the current views and hands it to the view model. The success
        // dialog is shown straight after the call without checking a result, and its OK button
        // leaves the screen.
        binding.saveBtn.setOnClickListener {

            val protocol = viewToModel()
            viewModel.saveOrUpdateProtocol(protocol)

            // A comment template is stored only when the checkbox is ticked and the comment text
            // is not empty.
            if (binding.containerContentProtocol.commentTemplateCheckbox.isChecked) {
                protocol.comment?.let {
                    if (it.isNotEmpty())
                        viewModel.saveCommentTemplate(comment = it)
                }
            }

            AlertDialog.Builder(this).apply {
                setTitle(getString(R.string.success))

                var message = getString(R.string.protocolSaved)
                // Example: with createTask true, the message is the saved text followed by a space
                // and the task-created text.
                if (protocol.createTask)
                    message += " " + getString(R.string.andCreatedTask)

                setMessage(message)
                setPositiveButton(android.R.string.ok) { dialog, _ ->
                    // User clicked OK button
                    onBackPressed()
                }
                show()
            }
        }

        binding.discardBtn.setOnClickListener {
            val editProtocol = viewModel.editProtocol.value
            // Parsed as (id ?: -1) > 0. Example: with no edited protocol this gives -1, so the
            // screen just closes. With a stored id of 7, the deletion is confirmed first.
            if (editProtocol?.id ?: -1 > 0) {

                alert(R.string.confirmProtocolDeletion) {
                    positiveButton(android.R.string.yes) {
                        viewModel.deleteProtocol(viewModel.editProtocol.value?.id)
                        onBackPressed()
                    }
                    negativeButton(android.R.string.no) { /* do nothing */ }
                }.show()

            } else {
                onBackPressed()
            }
        }

        binding.containerContentProtocol.commentTemplatesBtn.setOnClickListener {

            // Opens the comment list for the "protocolComments" type.
            val intent = Intent(this, CommentListActivity::class.java).apply {
                // Add additional data to the Intent
                putExtra("TypeOfComments", "protocolComments")
            }

            // Start the new activity
            startActivity(intent)
        }

        binding.containerContentProtocol.serviceObjectTheaserView.setOnItemClickListener(object : ServiceObjectTheaserView.OnItemClickListener {
            override fun onInfoClick(view: ServiceObjectTheaserView) {
                val intent = Intent(this@ProtocolActivity, ServiceObjectActivity::class.java).apply {
                    // Add the serviceObjectId to the Intent extras
                    putExtra("ServiceObjectId", serviceObjectId)
                }
                startActivity(intent)
            }

            // Marks the search as coming from a protocol and passes the location when one is
            // known. The result comes back through serviceSearchResultLauncher.
            override fun onSeachClick(view: ServiceObjectTheaserView) {
                val intent = Intent(this@ProtocolActivity, ServiceSearchActivity::class.java).apply {
                    // Mark the search as started from a protocol
                    putExtra("FromProtocol", true)
                    action = "ActionNearLocation"
                    location?.let{ putExtra("Location", it) }
                }

                serviceSearchResultLauncher.launch(intent)
            }

            override fun onMapClick(view: ServiceObjectTheaserView) {
            }
        })


        // Asks for camera and storage permission only when storage permission is not already
        // granted.
        if (!hasExternalStoragePermission(this)) {
            checkAndRequestCameraAndExternalStoragePermission(this)
        }
    }

    /**
     * Returns true only if there is an active network that is connected or connecting.
     */
    private fun verifyNetworkConnection(): Boolean {
        val conMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = conMgr.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reads the launch extras and sets up the title, cards and loads to match the mode: started
     * from tasks, creating a new task, editing, or a plain new protocol.
     */
    private fun handleIntent(intent: Intent) {

        //CHECK IF PROTOCOL WAS STARTET BY A TASK, SERVICE OBJECT OR STARTED MANUALLY
        serviceObjectId = intent.extras?.getInt("ServiceObjectId", -1)
        // If the intent has no "TaskIds" extra, taskIds keeps its current value, which is empty at
        // first launch.
        var taskIdsList = intent.getIntegerArrayListExtra("TaskIds")
        taskIds = taskIdsList?.toMutableList() ?: taskIds
        isNewTask = intent.getBooleanExtra("NewTask", false)

        //IS NEW TASK!
        if (isNewTask) {
            //SET CHECKBOX TRUE
            binding.containerContentProtocol.protocolToTaskCheckbox.isChecked = true

            //SET APP BAR TO CREATE A NEW TASK WITH THIS PROTOCOL
            supportActionBar?.setTitle(getString(R.string.createTaskWithProtocol))

            //IN CASE THE USER CREATED A TASK THIS CARD MUST BE INVISIBLE
            binding.containerContentProtocol.cardTask.visibility = View.GONE
        }

        // Started from tasks: the service object view is hidden and the title says the tasks will
        // be finished.
        if (taskIds.isNotEmpty()) {
            //STARTED FROM TASK

            binding.containerContentProtocol.serviceObjectTheaserView.visibility = View.GONE

            //SET APP BAR TO FINISH A TASK WITH PROTOCOL
            supportActionBar?.setTitle(getString(R.string.finishTaskWithProtocol))


            fromTask = true
        }

        //IF A TASK IS CREATED OR FINISHED WITH THIS PROTOCOL
        if (isNewTask || taskIds.isNotEmpty()) {
            // In both task modes the info text is shown and manual linking to tasks is hidden.
            binding.containerContentProtocol.createTaskWithProtocolInfo.visibility = View.VISIBLE

            //IN THESE CASES, THE USER MUST NOT CHECK THE PROTOCOL TO TASK CHECKBOX
            binding.containerContentProtocol.cardProtocolToTask.visibility = View.GONE
        }


        // Starts from the location passed in, if any. The callback below may later replace it with
        // a newer fix.
        location = intent.getParcelableExtra("Location")

        // Check if the location permission is granted
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Get the last known location
            fusedLocationClient.lastLocation.addOnSuccessListener { freshLocation: Location? ->
                // Got last known location. In some rare situations this can be null.
                if (freshLocation != null) {
                    // Example: an extra with time 1000 and a fresh fix with time 2000 gives the
                    // fresh fix. The callback is asynchronous, so viewToModel may still see the
                    // older or a null location if save is pressed early.
                    if (location == null || ( location!!.time < freshLocation.time) )
                        location = freshLocation
                }

            }
        }


        //LOAD SERVICE OBJECT
        serviceObjectId?.let {
            // -1 means no service object was passed, so nothing is loaded and the user has to
            // search for one.
            if (it > -1) {
                viewModel.loadServiceObject(it)
            }
        }

        // The "ProtocolId" extra defaults to -1, and a missing extras bundle gives null. Both mean
        // this is not edit mode.
        val protocolId = intent.extras?.getInt("ProtocolId", -1)


        // IF EDIT MODE
        if (protocolId != null && protocolId > -1) {
            // Edit mode: the protocol is loaded, and the discard button becomes a delete button.
            viewModel.loadEditProtocol(protocolId)

            binding.discardBtn.setText(R.string.delete)

            supportActionBar?.setTitle(getString(R.string.editProtocol))

        } else if (!isNewTask && taskIds.isEmpty()) {
            supportActionBar?.setTitle(getString(R.string.createProtocol))

            // Setting the value directly fires the editProtocol observer with null, which still
            // runs the mandator check for the task cards.
            viewModel.editProtocol.value = null

        } else {

            //NO PROTOCOL TO EDIT
            viewModel.editProtocol.value = null
        }

    }

    /**
     * A new protocol gets id -1 and the new workflow status. An edited one keeps its id, status
     * and position, and only falls back to the current location if it has no position. Images with
     * a null selectedUri are left out. finishTaskIds is whatever the task adapter has selected.
     */
    private fun viewToModel() = Protocol(
        id = viewModel.editProtocol.value?.id ?: -1,
        workflowStatus = viewModel.editProtocol.value?.workflowStatus ?: Protocol.WORKFLOW_STATUS_NEW,
        status = binding.containerContentProtocol.filledDropdownStatusSelection.text.toString(),
        serviceObject = viewModel.serviceObject.value,
        title = binding.containerContentProtocol.formTitleText.text.toString(),
        comment = binding.containerContentProtocol.rtEditText.text.toString(),
        position = viewModel.editProtocol.value?.position ?: location?.convertToPosition(),
        editDate = Date(),
        images = binding.containerContentProtocol.imageContainerLayout.elements.mapNotNull { it.selectedUri },
        createTask = binding.containerContentProtocol.protocolToTaskCheckbox.isChecked,
        finishTaskIds = (adapter?.selectedIds ?: ArrayList()) as MutableList<Int>
    )

    /**
     * Does nothing for null. Otherwise it fills the fields and replaces taskIds with the
     * protocol's finishTaskIds, so the next task list emission preselects those tasks.
     */
    fun modelToView(protocol: Protocol?) {
        if (protocol == null) return

        if (protocol?.position != null) {
            openMapMenuItem?.isVisible = true
        }

        getBindingAsync {
            binding.containerContentProtocol.filledDropdownStatusSelection.setText(protocol?.status)
            binding.containerContentProtocol.rtEditText.setText(protocol?.comment)
            binding.containerContentProtocol.formTitleText.setText(protocol?.title)
            binding.containerContentProtocol.imageContainerLayout.setPickedUris(protocol.images)
            taskIds = protocol?.finishTaskIds?.toMutableList() ?: ArrayList()
            binding.containerContentProtocol.protocolToTaskCheckbox.isChecked =
                protocol?.createTask == true
        }

    }

    /**
     * Registered as a field initializer so that it exists before the activity starts. A returned
     * id above -1 loads that service object and updates serviceObjectId, which the task observer
     * and the info button then use.
     */
    private val serviceSearchResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Get the selected result from the data intent
            val selectedResult = result.data?.getIntExtra("service-object-id", -1)

            // Handle the selected result here
            selectedResult?.let {
                // Load the selected service object
                if( it > -1) {
                    viewModel.loadServiceObject(selectedResult)
                    serviceObjectId = it
                }
            }
        }
    }

    /**
     * Up navigation behaves exactly like back, so the edited protocol is not saved.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }


    /**
     * The save button stays disabled until finishLoadingImages, so a protocol cannot be saved
     * while the image container is still loading.
     */
    override fun startLoadingImages() {
        getBindingAsync {
            binding.saveBtn.isEnabled = false
        }
    }

    /**
     * Turns saving back on once the image container reports that loading has finished.
     */
    override fun finishLoadingImages() {
        getBindingAsync {
            binding.saveBtn.isEnabled = true
        }
    }
}
