/*
 * Shows the dashboard news screen by inflating its view-binding layout and returning the root view
 * to the fragment framework; newInstance is the static factory for it.
 */
package at.torvaria.infra.viewcontroller.dashboard.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.infra.databinding.FragmentDashboardNewsBinding
import at.torvaria.infra.viewcontroller.task.TaskListType

import com.github.salomonbrys.kodein.instance

class DashboardNewsFragment : BaseLKodeinSupportFragment() {
    private var _binding: FragmentDashboardNewsBinding? = null
    /**
     * Non-null view onto _binding; reading it before onCreateView has assigned _binding throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private var taskListType: TaskListType = TaskListType.ProtocolTasks

    /**
     * Resolved lazily from the Kodein container under the "basePath" tag the first time it is
     * read.
     */
    private val baseUrl: String by instance("basePath")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDashboardNewsBinding.inflate(inflater, container, false)

        return binding.root
    }
    companion object {
        @JvmStatic
        fun newInstance() = DashboardNewsFragment()
    }
}
