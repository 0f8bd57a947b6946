/*
 * Shows tasks on two pager pages, protocol tasks and other tasks, with a search field, a filter
 * dialog and removable chips above them. Every search path (query submit, search button, filter
 * checkbox, each resume) writes into one shared TaskSearch and calls findTaskBySearch on the view
 * model. The observed task list is split by service object id and list type, and each part is
 * pushed into the matching TaskListFragment that PagerAdapter holds. PagerAdapter keeps both
 * fragments and exposes only the enabled ones, so segment positions must be mapped to page indexes
 * through getPageIndex.
 */
package at.torvaria.infra.viewcontroller.task

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinAppCompatActivity
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.baselibrary.extenstion.observe
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.task.TaskSearch
import at.torvaria.infra.dao.util.FilterTaskListUtils
import at.torvaria.infra.databinding.ActivityTaskListBinding
import at.torvaria.infra.databinding.FragmentTaskListBinding
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.task.TaskFilterAlertDialog
import at.torvaria.infra.view.task.TaskListRecyclerViewAdapter
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.library.storehouse.ResponseListener
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.android.material.chip.Chip
import kotlinx.coroutines.launch

@SuppressLint("RestrictedApi")
class TaskListActivity: BaseLKodeinAppCompatActivity<ActivityTaskListBinding>() {
	/**
	 * Looked up with this activity as the Kodein context, the same way TaskListFragment does in
	 * onCreateView.
	 */
	private val viewModel by with(this as FragmentActivity).instance<TaskListViewModel>()
	private val baseUrl by injector.instance<String>("basePath")
	
	override fun inflateBinding() = ActivityTaskListBinding.inflate(layoutInflater)
	
	private val myToolbar: Toolbar get() = binding.includeToolbarActionbar.toolbar
	private lateinit var searchFilterDialog: TaskFilterAlertDialog
	private lateinit var pageAdapter: PagerAdapter
	private var taskSearch: TaskSearch = TaskSearch()
	/**
	 * Set by every user-started search and never reset, so from then on new results no longer show
	 * or hide the tasks segment.
	 */
	private var fromSearch = false
	
	/**
	 * Filled only from a successful mandator response; the fragments' create button reads it, and
	 * while it is still null that button opens the protocol screen.
	 */
	var mandator: Mandator? = null
		private set
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setSupportActionBar(myToolbar)
		supportActionBar?.title = getString(R.string.tasks)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		
		// Setup page view
		pageAdapter = PagerAdapter(this).apply { update() }
		// update() ran before attaching, so the pager starts with both pages, which are enabled by
		// default.
		binding.viewPaper.adapter = pageAdapter
		// Swiping is off; pages change only through the segment buttons.
		binding.viewPaper.isUserInputEnabled = false
		
		// The group reports a segment position, not a page index; with the protocol page disabled,
		// position 1 maps to page 0.
		binding.buttonGroupTop.setOnPositionChangedListener {
			binding.viewPaper.setCurrentItem(pageAdapter.getPageIndex(it), true)
		}
		
		val intent = intent
		handleIntent(intent)
		
		observe(viewModel.taskList) { tasks ->
			val protocolTasks = FilterTaskListUtils.filterTasks(tasks ?: emptyList(), serviceObjectId, TaskListType.ProtocolTasks) ?: emptyList()
			// This local shadows the lambda's full list with only the OtherTasks subset, so the
			// emptiness check below looks only at other tasks; a null filter result counts as
			// empty.
			val tasks = FilterTaskListUtils.filterTasks(tasks ?: emptyList(), serviceObjectId, TaskListType.OtherTasks) ?: emptyList()
			
			// Both fragments exist from the adapter's init, so this works even before their views
			// are created.
			pageAdapter.getFragment<TaskListFragment>(PagerAdapter.TAG_PROTOCOL_TASK)?.setTasks(protocolTasks)
			pageAdapter.getFragment<TaskListFragment>(PagerAdapter.TAG_TASKS)?.setTasks(tasks)
			
			// Only the tasks segment is toggled, and only until the first user search; the
			// protocol segment is never hidden here.
			if (!fromSearch) isEnableSegment(PagerAdapter.TAG_TASKS, tasks.isNotEmpty())

		}
		// Observer to get assigned mandator data
		viewModel.mandator.observe(this) {
			// Loading or failure responses leave the previous mandator in place.
			if (it is ResponseListener.Success) {
				mandator = it.response.data
			}
		}
		
		//Setup Dialog
		searchFilterDialog = TaskFilterAlertDialog(this)
		searchFilterDialog.setOnEventListener(object : TaskFilterAlertDialog.OnEventListener {
			override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
				fromSearch = true
				// Checking adds a removable chip. Closing the chip unchecks the box again, which
				// calls this listener with isChecked false, clears isMyTask and removes the chip by
				// its tag.
				if (buttonView.isChecked) {
					// Cleared back to null below, not to false.
					taskSearch.isMyTask = true
					viewModel.findTaskBySearch(taskSearch)
					addMyTag(getString(R.string.myTasks)) {
						buttonView.isChecked = false
					}
				} else {
					taskSearch.isMyTask = null
					viewModel.findTaskBySearch(taskSearch)
					// Finds the chip by the same string that addMyTag stored as its tag.
					removeMyChipByTag(getString(R.string.myTasks))
				}
			}
		})
		
		binding.searchView.setOnQueryTextFocusChangeListener { v, hasFocus ->
			if (hasFocus) {
				v.background = AppCompatResources.getDrawable(this, R.drawable.search_background_cw_if_form_search_input_focused)
			} else {
				v.background = AppCompatResources.getDrawable(this, R.drawable.search_background_cw_if_form_search_input)
			}
		}
		
		binding.searchView.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
			
			// Typing only stores the term and updates the clear button and padding; a search runs
			// only on submit or the search button.
			override fun onQueryTextChange(newText: String?): Boolean {
				taskSearch.searchTerm = newText
				if (newText.isNullOrEmpty()) {
					binding.searchView.setPadding(0, 0, 0, 0)
					binding.searchViewImageButtonClear.visibility = View.GONE
				} else {
					binding.searchViewImageButtonClear.visibility = View.VISIBLE
					binding.searchView.setPadding(resources.getDimension(R.dimen.search_view_padding).toInt(), 0, 0, 0)
				}
				// Returning false leaves SearchView's default handling in place.
				return false
			}
			
			override fun onQueryTextSubmit(query: String?): Boolean {
				taskSearch.searchTerm = query
				fromSearch = true
				viewModel.findTaskBySearch(taskSearch)
				return false
			}
			
		})
		
		binding.searchViewImageButtonGear.setOnClickListener {
			searchFilterDialog.show()
		}
		
		// setQuery with submit false runs onQueryTextChange with an empty string, which clears
		// searchTerm, hides this button and resets padding, but starts no search, so the last
		// results stay on screen.
		binding.searchViewImageButtonClear.setOnClickListener {
			binding.searchView.clearFocus()
			binding.searchView.setQuery("", false)
		}
		
		// Searches with whatever term onQueryTextChange stored last.
		binding.searchViewImageButtonSearch.setOnClickListener {
			fromSearch = true
			viewModel.findTaskBySearch(taskSearch)
			binding.searchView.clearFocus()
		}
		
		handleIntent(intent)
	}
	
	/**
	 * Removes only the first matching chip and stops, because indexes shift after a removal; if no
	 * chip matches, nothing changes.
	 */
	private fun removeMyChipByTag(text: String) {
		for (i in 0 until binding.searchViewChipGroup.childCount) {
			val view = binding.searchViewChipGroup.getChildAt(i)
			if (view is Chip && view.tag == text) {
				binding.searchViewChipGroup.removeViewAt(i)
				break
			}
		}
	}
	
	/**
	 * The chip removes itself when its close icon is tapped and then runs closeClosure. Each call
	 * adds a new chip, so checking the box twice leaves two chips with the same tag.
	 */
	private fun addMyTag(text: String, closeClosure: () -> Unit) {
		val chip = Chip(this)
		chip.tag = text
		chip.isCheckable = false
		chip.isChipIconVisible = false
		chip.isCheckedIconVisible = false
		chip.isCloseIconVisible = true
		// Keeps the chip at its drawn size instead of padding it out to the minimum touch target.
		chip.setEnsureMinTouchTargetSize(false)
		
		chip.setOnCloseIconClickListener {
			(chip.parent as? ViewGroup)?.removeView(chip)
			closeClosure()
		}
		chip.text = text
		binding.searchViewChipGroup.addView(chip)
	}
	
	/**
	 * -1 means no service object; the fragments' create button tests for this value.
	 */
	private var serviceObjectId: Int = -1
	
	/**
	 * The declared type is nullable, but the value is never null.
	 */
	fun getServiceObjectId(): Int? = serviceObjectId
	
	/**
	 * Hides or shows the nav button and flags the page, then rebuilds the visible page list. An
	 * unknown name changes nothing except that rebuild.
	 */
	private fun isEnableSegment(name: String, isEnabled: Boolean) {
		when {
			name == PagerAdapter.TAG_PROTOCOL_TASK -> {
				binding.navProtocolTask.visibility = if (isEnabled) View.VISIBLE else View.GONE
				pageAdapter.isEnableSegment(PagerAdapter.TAG_PROTOCOL_TASK, isEnabled)
			}
			name == PagerAdapter.TAG_TASKS -> {
				binding.navTasks.visibility = if (isEnabled) View.VISIBLE else View.GONE
				pageAdapter.isEnableSegment(PagerAdapter.TAG_TASKS, isEnabled)
			}
		}
		pageAdapter.update()
	}
	
	override fun onDestroy() {
		super.onDestroy()
	}
	
	/**
	 * A missing ServiceObjectId gives -1, and missing TaskIds give an empty list; ids are
	 * replaced, not merged.
	 */
	fun handleIntent(intent: Intent) {
		serviceObjectId = intent.getIntExtra("ServiceObjectId", -1)
		taskSearch.ids = intent.getIntegerArrayListExtra("TaskIds")?.toList() ?: listOf()
	}
	
	/**
	 * Each resume reruns the current search, so the lists reload after returning from the task or
	 * protocol screens.
	 */
	override fun onResume() {
		super.onResume()
		
		val user = viewModel.authenticatedUser.value
		// With no user or missing names, the template inserts the text null in place of each
		// missing part.
		taskSearch.creator = "${user?.data?.firstname} ${user?.data?.lastname}"
		lifecycleScope.launch {
			viewModel.findTaskBySearch(taskSearch)
		}
	}
	
	
	/**
	 * Up navigation and the home menu item both go through onBackPressed.
	 */
	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}
	
	
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.task_menu, menu)
		return true
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}
	}
	
	
	/**
	 * Index 0 is always the protocol page and index 1 the tasks page, in both fragmentMap and
	 * fragment; convertFragment holds the enabled subset that the pager actually shows.
	 */
	class PagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
		
		companion object {
			val TAG_PROTOCOL_TASK = "protocolTask"
			val TAG_TASKS = "tasks"
		}
		
		/**
		 * true means the page at that index is shown; changes take effect only after update().
		 */
		private val fragmentMap = arrayListOf(true, true)
		private val fragment = ArrayList<Fragment>()
		private val convertFragment = ArrayList<Fragment>()
		
		/**
		 * Fragments are built once, or taken from those the pager restored after recreation, and
		 * handed out again from createFragment. setTasks in the activity reaches these same
		 * instances through getFragment, even before they have a view.
		 */
		init {
			fragment.add(restoredFragment(fm, TaskListType.ProtocolTasks) ?: TaskListFragment.newInstance(TaskListType.ProtocolTasks))
			fragment.add(restoredFragment(fm, TaskListType.OtherTasks) ?: TaskListFragment.newInstance(TaskListType.OtherTasks))
		}
		
		/**
		 * The page of this type the pager restored after recreation, if any.
		 */
		private fun restoredFragment(fm: FragmentActivity, type: TaskListType) =
			fm.supportFragmentManager.fragments.firstOrNull { (it as? TaskListFragment)?.taskListType == type }
		
		/**
		 * Return the fragment for the given TAG
		 * @param name for requested fragment
		 * @return requested fragment or null for an unknown tag
		 */
		fun <T : Fragment> getFragment(name: String): T? = when (name) {
			TAG_PROTOCOL_TASK -> fragment[0]
			TAG_TASKS -> fragment[1]
			else -> null
		} as? T?
		
		fun update() {
			// Example: with fragmentMap [true, false], convertFragment holds only the protocol
			// fragment, and getItemCount returns 1.
			convertFragment.clear()
			fragmentMap.forEachIndexed { index, enabled ->
				if (enabled) convertFragment.add(fragment[index])
			}
			notifyDataSetChanged()
		}
		
		/**
		 * Counts the enabled pages before position. With [false, true], position 1 gives 0; with
		 * both enabled it gives 1. A position past the end returns the number of enabled pages.
		 */
		fun getPageIndex(position: Int): Int {
			var offset = 0
			fragmentMap.forEachIndexed { index, enabled ->
				if (index == position) return offset
				if (enabled) offset += 1
			}
			return offset
		}
		
		/**
		 * Unknown names are ignored; the caller must call update() afterwards.
		 */
		fun isEnableSegment(name: String, isEnabled: Boolean) {
			when (name) {
				TAG_PROTOCOL_TASK -> fragmentMap[0] = isEnabled
				TAG_TASKS -> fragmentMap[1] = isEnabled
			}
		}
		
		override fun getItemCount(): Int = convertFragment.size
		/**
		 * Hands out the held instance instead of a new one, so getFragment and the pager refer to
		 * the same fragment.
		 */
		override fun createFragment(position: Int): Fragment = convertFragment[position]
	}
	
	
	/**
	 * Shows one task list. The protocol variant also offers select-all, finish and create buttons.
	 */
	class TaskListFragment : BaseLKodeinSupportFragment() {
		private var _binding: FragmentTaskListBinding? = null
		/**
		 * Throws if used before onCreateView has set _binding.
		 */
		private val binding get() = _binding!!
		private val baseUrl by injector.instance<String>("basePath")
		
		private lateinit var linearLayoutManager: LinearLayoutManager
		private lateinit var viewModel: TaskListViewModel
		
		private var adapter: TaskListRecyclerViewAdapter? = null
		/**
		 * Read from the arguments on every access, so the fragment must have been created through
		 * newInstance or requireArguments throws.
		 */
		internal val taskListType get() = requireArguments().getSerializable(ARG_TASK_LIST_TYPE) as TaskListType
		private var creator: String? = null
		
		override fun onCreate(savedInstanceState: Bundle?) {
			super.onCreate(savedInstanceState)
			// Made once per fragment instance and reattached on every onCreateView.
			adapter = TaskListRecyclerViewAdapter(requireContext())
		}
		
		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
			_binding = FragmentTaskListBinding.inflate(inflater, container, false)
			viewModel = with(activity).instance<TaskListViewModel>().value
			
			linearLayoutManager = LinearLayoutManager(requireContext())
			binding.recyclerView.layoutManager = linearLayoutManager
			binding.recyclerView.adapter = adapter
			
			// The select, finish and create buttons stay visible only on the protocol list.
			if (taskListType == TaskListType.OtherTasks) binding.taskListButtonGroup.visibility = View.GONE
			
			adapter?.setCreator(creator)
			// Protocol tasks open TaskActivity by their local id; other tasks open an edit page in
			// WebViewActivity. A missing token, API key or member group is passed as an empty
			// string.
			adapter!!.onClick = {
				if (taskListType == TaskListType.ProtocolTasks) {
					val intent = Intent(requireContext(), TaskActivity::class.java)
					intent.putExtra("TaskId", it.localId)
					startActivity(intent)
				} else {
					// Non-protocol tasks are opened as html tasks in a web view
					val intent = Intent(requireContext(), WebViewActivity::class.java)
					val authToken = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(UserRepository.PREF_KEY_JWT, "")
					val mandatorApiKey = viewModel.userRepository.authenticatedUser.value?.data?.mandatorApiKey ?: ""
					
					val memberGroup = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")
					// The argument order must match the placeholders in R.string.editTaskUrl.
					intent.putExtra("HtmlContent", getString(R.string.editTaskUrl, baseUrl, it.editLink, authToken, mandatorApiKey, memberGroup))
					intent.putExtra("Title", getString(R.string.editTask))
					startActivity(intent)
				}
			}
			// Checking replaces the selection with every task id currently in the adapter;
			// unchecking empties it. Both redraw the whole list.
			adapter!!.onCheckedSelectAllChanged = { v, isChecked ->
				if (isChecked) {
					val items = adapter?.getTasks()
					adapter?.clearSelectedIds()
					items?.forEach {
						adapter?.selectedIds?.add(it.id)
					}
					adapter?.notifyDataSetChanged()
					
				} else {
					adapter?.clearSelectedIds()
					adapter?.notifyDataSetChanged()
				}
			}
			
			binding.buttonFinish.setOnClickListener { button ->
				val items = adapter?.selectedIds?.size ?: 0
				if (items > 0) {
					val intent = Intent(requireContext(), ProtocolActivity::class.java)
					// The ids are copied into a new ArrayList before clearSelectedIds empties the
					// set, so the intent keeps them.
					intent.putIntegerArrayListExtra("TaskIds", ArrayList(adapter?.selectedIds ?: listOf()))
					adapter?.clearSelectedIds()
					startActivity(intent)
				}
			}
			
			// With task templates enabled, a new task is created in the web view, scoped to the
			// service object when one was passed in. Otherwise, including while mandator is still
			// null, ProtocolActivity opens in near-location mode.
			binding.buttonCreate.setOnClickListener {
				// Assumes the host activity is TaskListActivity; any other host makes this cast
				// throw.
				val mandator = (requireActivity() as TaskListActivity).mandator
				if (mandator?.taskTemplatesEnabled == true) {
					val intent = Intent(requireContext(), WebViewActivity::class.java)
					val authToken = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(UserRepository.PREF_KEY_JWT, "")
					val mandatorApiKey = viewModel.userRepository.authenticatedUser.value?.data?.mandatorApiKey ?: ""
					val memberGroup = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")
					intent.putExtra("Title", getString(R.string.createNewTask))
					
					val serviceObjectId = (requireActivity() as TaskListActivity).getServiceObjectId()
					
					if (serviceObjectId != -1) {
						intent.putExtra("HtmlContent", getString(R.string.newTaskUrlWithServiceObject, baseUrl, authToken, serviceObjectId, mandatorApiKey, memberGroup))
					} else {
						intent.putExtra("HtmlContent", getString(R.string.newTaskUrl, baseUrl, authToken, mandatorApiKey, memberGroup))
					}
					
					startActivity(intent)
				} else {
					val intent = Intent(requireContext(), ProtocolActivity::class.java)
					intent.action = "ActionNearLocation"
					intent.putExtra("NewTask", true)
					startActivity(intent)
				}
				
			}
			return binding.root
		}
		
		
		/**
		 * Runs through getViewAsync, so the activity can call it before the view exists. An empty
		 * list shows the empty card but leaves the adapter's old tasks in it, hidden.
		 */
		fun setTasks(taskList: List<ContwiseTask>) {
			getViewAsync {
				if (taskList.isEmpty()) {
					binding.emptyviewText.text = getString(R.string.noTasksAvailable)
					binding.cardEmptyview.visibility = View.VISIBLE
					binding.recyclerView.visibility = View.GONE
				} else {
					adapter?.setTasks(taskList)
					adapter?.notifyDataSetChanged()
					binding.cardEmptyview.visibility = View.GONE
					binding.recyclerView.visibility = View.VISIBLE
				}
			}
		}
		
		companion object {
			/**
			 * The type is kept in the arguments so that a fragment the system recreates keeps its
			 * type and restoredFragment can match it.
			 */
			private const val ARG_TASK_LIST_TYPE = "taskListType"
			
			/**
			 * @param taskListType this should be TaskListType.ProtocolTasks or TaskListType.OtherTasks
			 * @return a new instance of fragment
			 */
			@JvmStatic
			fun newInstance(taskListType: TaskListType) =
				TaskListFragment().apply {
					// kept in the arguments, so a fragment the system recreates keeps its type
					arguments = Bundle().apply { putSerializable(ARG_TASK_LIST_TYPE, taskListType) }
				}
		}
	}
}
