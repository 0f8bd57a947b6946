/*
 * Shows a service object's tasks in a list and routes taps on them. Simple tasks open TaskActivity
 * by local id; other tasks open WebViewActivity with an edit URL built from the base path, stored
 * JWT, mandator API key and selected member group. The host supplies tasks and the key through
 * OnDataSource and receives create requests through OnEventListener. onCreate builds the adapter
 * and layout manager, which onViewCreated attaches. The setData overloads push tasks, button
 * visibility and a drawable into the view.
 */
package at.torvaria.infra.viewcontroller.serviceobject.task

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FragmentServiceobjectTaskBinding
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.task.TaskListRecyclerViewAdapter
import at.torvaria.infra.viewcontroller.task.TaskActivity
import at.torvaria.infra.viewcontroller.task.TaskListType

import com.github.salomonbrys.kodein.instance

import java.io.Serializable

import kotlin.jvm.JvmStatic

class ServiceObjectTaskFragment : BaseLKodeinSupportFragment(),
    TaskListRecyclerViewAdapter.OnDataSource {
    internal var adapter: TaskListRecyclerViewAdapter? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var taskListType = TaskListType.ProtocolTasks
    /**
     * Injected under the tag "basePath" and passed as the first format argument of the edit URL.
     */
    private val baseUrl: String by instance<String>(tag = "basePath")

    // View Binding
    private var _binding: FragmentServiceobjectTaskBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    /**
     * Stays null until setData(Drawable) is called, and getPoiDrawable returns it as is.
     */
    private var imagePoi: Drawable? = null

    private var onDataSource: OnDataSource? = null
    private var onEventListener: OnEventListener? = null

    fun setData(drawable: Drawable?) {
        imagePoi = drawable
    }

    interface OnDataSource {
        /**
         * Provide the data as TaskList.
         */
        fun getTaskList(): List<ContwiseTask>?
        fun getMandatorApiKey(): String?
    }

    interface OnEventListener {
        fun createTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        linearLayoutManager = LinearLayoutManager(this.activity)

        adapter = TaskListRecyclerViewAdapter(requireContext())
        adapter?.setOnDataSource(this)
        adapter?.onClick = { contwiseTask ->
            if (contwiseTask.simpleTask) {
                // Open Task by Id
                val editTaskIntent = Intent(requireContext(), TaskActivity::class.java)
                // The cast selects the Serializable overload of putExtra, and TaskActivity gets
                // the id under the key "TaskId".
                editTaskIntent.putExtra("TaskId", contwiseTask.localId as Serializable)
                startActivity(editTaskIntent)
            } else {
                // Edit Task
                val editTaskIntent = Intent(requireContext(), WebViewActivity::class.java)
                // A missing JWT falls back to an empty string, so the URL is still formatted, just
                // with an empty token.
                val token = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString(UserRepository.PREF_KEY_JWT, "")
                // Becomes an empty string when no data source is set or the source returns null.
                val mandatorApiKey = onDataSource?.getMandatorApiKey() ?: ""
                val ssoUser = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString(UserRepository.PREF_SELECTED_MEMBER_GROUP, "")
                editTaskIntent.putExtra(
                    "HtmlContent",
                    getString(
                        R.string.editTaskUrl,
                        baseUrl,
                        contwiseTask.editLink,
                        token,
                        mandatorApiKey,
                        ssoUser
                    )
                )
                editTaskIntent.putExtra(
                    "Title",
                    getString(R.string.editTask)
                )

                startActivity(editTaskIntent)
            }
        }

        adapter?.onCheckedSelectAllChanged = { button, isChecked ->
            if (isChecked) {
                // With no data source, taskList is empty, so checking select-all only clears the
                // selection.
                onDataSource.let {
                    val taskList = it?.getTaskList().orEmpty()

                    // Ensure to clear the list
                    adapter?.clearSelectedIds()

                    // Select all (id's)
                    taskList.forEach { contwiseTask ->
                        adapter?.selectedIds?.add(contwiseTask.id)
                    }

                    // A full refresh is needed because every row's checkbox may have changed.
                    adapter?.notifyDataSetChanged()
                }
            }else{
                // Clear Selected
                adapter?.clearSelectedIds()
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the layout manager and adapter created in onCreate, so onCreate must run first.
        getViewAsync {
            binding.recyclerView.layoutManager = linearLayoutManager
            binding.recyclerView.adapter = adapter
            binding.buttonCreate.setOnClickListener { onEventListener?.createTask() }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentServiceobjectTaskBinding.inflate(inflater, container, false)
        return binding.root
    }

    fun setOnDataSource(s: OnDataSource) {
        onDataSource = s
    }

    fun setOnEventListener(l: OnEventListener) {
        onEventListener = l
    }

    fun setData(serviceObjectId: Int, tasks: List<ContwiseTask>) {
        setModelToView(serviceObjectId, tasks)
    }

    fun setData(taskTemplatesEnabled: Boolean) {
        // Shows the create button only when task templates are enabled and removes it from the
        // layout otherwise.
        if(taskTemplatesEnabled){
            getViewAsync {
                binding.buttonCreate.visibility = View.VISIBLE
            }
        } else {
            getViewAsync {
                binding.buttonCreate.visibility = View.GONE
            }
        }
    }

    private fun setModelToView(serviceObjectId: Int, tasks: List<ContwiseTask>) {
        getViewAsync {
            // An empty list shows the empty card without calling setTasks, so the adapter keeps
            // any earlier tasks behind the hidden list.
            if (tasks.isEmpty()) {
                binding.cardEmptyview.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                // Replaces the adapter's tasks and then redraws all rows. The selected ids are not
                // cleared here.
                adapter?.setTasks(tasks)
                adapter?.notifyDataSetChanged()

                binding.cardEmptyview.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns the same drawable for every targetId.
     */
    override fun getPoiDrawable(targetId: Int): Drawable? {
        return imagePoi
    }

    companion object {
        @JvmStatic
        fun newInstance(): ServiceObjectTaskFragment {
            return ServiceObjectTaskFragment()
        }
    }

}
