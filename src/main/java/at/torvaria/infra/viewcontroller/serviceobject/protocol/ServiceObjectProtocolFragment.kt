/*
 * The host pushes everything in: three setData overloads deliver the icon, the values for creating
 * a new protocol and the list itself, while setOnEventListener and setOnDataSource connect
 * deletion and the full protocol list. The adapter is built in onCreate and attached to the list
 * in onViewCreated, and its selectedIds set holds the row selection shared by select-all and
 * delete. Deletion itself is left to the host's listener; this fragment only clears its selection
 * afterwards.
 */
package at.torvaria.infra.viewcontroller.serviceobject.protocol

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import at.torvaria.baselibrary.anko.alert
import at.torvaria.baselibrary.customviewcontroller.BaseLKodeinSupportFragment
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.databinding.FragmentServiceobjectProtocolBinding
import at.torvaria.infra.view.protocol.ProtocolListRecyclerViewAdapter
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity

import kotlin.jvm.JvmStatic

/**
 * Shows the protocols of one service object that are not uploaded yet: a row opens the protocol,
 * the create button starts a new one for the object, the delete button removes the selected ones.
 */
class ServiceObjectProtocolFragment : BaseLKodeinSupportFragment() {

    private var _binding: FragmentServiceobjectProtocolBinding? = null
    /**
     * Throws when read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    private var adapter: ProtocolListRecyclerViewAdapter? = null
    private var onEventListener: OnEventListener? = null
    private var onDataSource: OnDataSource? = null

    /**
     * Kept so that an icon given before onCreate still reaches the adapter built there.
     */
    private var imagePoi: BitmapDrawable? = null
    /**
     * Stays -1 until setData supplies the object's id.
     */
    private var serviceObjectId = -1
    private var isNewTask = false
    private var location: Location? = null

    interface OnEventListener {
        fun deleteProtocols(ids: List<Int>)
        fun loadProtocols()
    }

    interface OnDataSource {
        fun getProtocolList(): List<Protocol>?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentServiceobjectProtocolBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the view, because protocols may be set before the view exists.
        val adapter = ProtocolListRecyclerViewAdapter(imagePoi, requireContext())
        this.adapter = adapter

        // The protocol id and the current serviceObjectId are both read at the moment of the tap.
        adapter.onClick = {
            val intent = Intent(activity, ProtocolActivity::class.java)
            intent.putExtra("ProtocolId", it.id)
            intent.putExtra("ServiceObjectId", serviceObjectId)
            startActivity(intent)
        }

        // Select-all rebuilds the selection from scratch: it is cleared, then, when checked,
        // filled with every id the data source returns; without a data source it stays empty.
        adapter.onCheckedSelectAllChanged = { _, isChecked ->
            adapter.clearSelectedIds()
            if (isChecked) {
                onDataSource?.getProtocolList()?.forEach { adapter.selectedIds.add(it.id) }
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is non-null here because onCreate always runs before onViewCreated.
        val adapter = adapter!!

        binding.emptyviewText.text = getString(R.string.noProtocolsAvailable)
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = adapter

        // The current serviceObjectId, location and isNewTask values from setData are used, read
        // at the moment of the tap.
        binding.buttonCreate.setOnClickListener {
            val i = Intent(activity, ProtocolActivity::class.java)
            i.apply {
                putExtra("ServiceObjectId", serviceObjectId)
                // Location is optional for the receiver and is only added when known.
                location?.let { loc -> putExtra("Location", loc) }
                putExtra("NewTask", isNewTask)
            }
            startActivity(i)
        }

        binding.buttonDelete.setOnClickListener {
            // The confirmation dialog appears only when at least one item is selected.
            if (adapter.selectedIds.size > 0) {
                requireActivity().alert(R.string.confirmMultiDeletion) {
                    positiveButton(android.R.string.yes) {
                        // A copy of the ids is passed because the set is cleared right after.
                        onEventListener?.deleteProtocols(adapter.selectedIds.toList())
                        adapter.clearSelectedIds()
                    }
                    negativeButton(android.R.string.no) {
                    }
                }?.show()
            }
        }
    }

    fun setOnEventListener(l: OnEventListener) {
        onEventListener = l
    }

    fun setOnDataSource(s: OnDataSource) {
        onDataSource = s
    }

    /**
     * The object's icon, shown on every row.
     */
    fun setData(icon: BitmapDrawable?) {
        // The icon is stored for an adapter not built yet and is also pushed to one that already
        // exists.
        imagePoi = icon
        adapter?.imagePoi = icon
    }

    /**
     * What a new protocol is created with.
     */
    fun setData(serviceObjectId: Int, isNewTask: Boolean, location: Location?) {
        this.serviceObjectId = serviceObjectId
        this.isNewTask = isNewTask
        this.location = location
    }

    fun setData(protocols: List<Protocol>) {
        // The update runs inside getViewAsync because it touches binding, which exists only after
        // onCreateView.
        getViewAsync {
            // An empty list only switches to the empty card; the adapter keeps its previous rows,
            // now hidden.
            if (protocols.isEmpty()) {
                binding.cardEmptyview.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                adapter?.setProtocol(protocols)
                adapter?.notifyDataSetChanged()
                binding.cardEmptyview.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ServiceObjectProtocolFragment {
            return ServiceObjectProtocolFragment()
        }
    }
}
