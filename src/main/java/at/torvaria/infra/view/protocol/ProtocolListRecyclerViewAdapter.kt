/*
 * Lists protocols in a RecyclerView, framed by a header row at position 0 and a footer row at
 * position size + 1, so the protocol at adapter position p is protocols[p - 1]. getItemViewType
 * maps each position to a view type, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder fills the row. Selection state is the shared selectedIds list: each protocol
 * row's checkbox adds or removes its protocol's id, and binding restores the checked state from
 * that list. The header's select-all checkbox only forwards its change to
 * onCheckedSelectAllChanged.
 */
package at.torvaria.infra.view.protocol

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FooterTaskSectionrowBinding
import at.torvaria.infra.databinding.HeaderGenericSectionrowBinding
import at.torvaria.infra.databinding.ProtocolItemRowBinding
import java.security.InvalidParameterException

/**
 * [RecyclerView.Adapter] that lists protocols between a header row and a footer row.
 */
class ProtocolListRecyclerViewAdapter(
    var imagePoi: Drawable?,
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read-only from outside; setProtocol replaces the whole list reference.
     */
    var protocols = listOf<Protocol>()
        private set
    var onClick: (Protocol) -> Unit = {}
    var hideCheckboxes = false
    /**
     * Holds protocol ids, not adapter positions, so a selection stays with its protocol when rows
     * are recycled or reordered.
     */
    var selectedIds = mutableListOf<Int>()

    /**
     * Called by the header's select-all checkbox; while null, select-all changes are ignored.
     */
    var onCheckedSelectAllChanged: ((buttonView: CompoundButton, isChecked: Boolean) -> Unit)? =
        null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than the three constants throws InvalidParameterException.
        return when (viewType) {
            DEFAULT -> {
                val binding =
                    ProtocolItemRowBinding.inflate(LayoutInflater.from(context), parent, false)
                ProtocolHolder(binding, context)
            }
            HEADER_1 -> {
                val binding =
                    HeaderGenericSectionrowBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false
                    )
                Header1Holder(binding, context)
            }
            FOOTER_1 -> {
                val binding =
                    FooterTaskSectionrowBinding.inflate(LayoutInflater.from(context), parent, false)
                Footer1Holder(binding, context)
            }
            else -> throw InvalidParameterException()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position)) {
            HEADER_1
        } else if (isFooterPosition(position)) {
            FOOTER_1
        } else {
            DEFAULT
        }
    }

    /**
     * Header and footer always add two rows: three protocols give five rows (0 header, 1 to 3
     * protocols, 4 footer), and an empty list still shows header and footer.
     */
    override fun getItemCount(): Int = protocols.size + 2
    private fun isHeaderPosition(position: Int) = position == 0
    private fun isFooterPosition(position: Int): Boolean {
        return position == protocols.size + 1
    }

    private fun getDataByPosition(position: Int): Protocol {
        // Shifts past the header row: position 1 reads index 0, and position size reads the last
        // protocol.
        return protocols[position - 1]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeaderPosition(position)) {
            val holderCustom = (holder as Header1Holder)
            val data = ""
            holderCustom.bind(data)
            return
        } else if (isFooterPosition(position)) {
            val holderCustom = (holder as Footer1Holder)
            val data = ""
            holderCustom.bind(data)
            return
        }

        // Header and footer positions returned above, so position here lies between 1 and
        // protocols.size.
        val dataItem = getDataByPosition(position)

        when (holder.itemViewType) {
            DEFAULT -> {
                val holderCustom = (holder as ProtocolHolder)
                holderCustom.bindProtocol(dataItem)
                // The tags hold the adapter position at bind time.
                holderCustom.b.editBtn.tag = position
                holderCustom.b.protocolSelectedChkBox.tag = position
                // This runs after bindProtocol has installed this row's listener, so the change
                // event refers to the current protocol. Because the value comes from selectedIds,
                // the listener's add or remove leaves the list as it was.
                holderCustom.b.protocolSelectedChkBox.isChecked =
                    selectedIds.contains(dataItem.id)
            }
            else -> {
                throw IllegalStateException("the holder is neither 0 nor 1")
            }
        }
    }

    companion object {
        const val DEFAULT = 0
        const val HEADER_1 = 2
        const val FOOTER_1 = 3
    }

    fun setProtocol(protocols: List<Protocol>) {
        this.protocols = protocols
    }

    /**
     * Visible checkboxes keep their state until their rows are bound again.
     */
    fun clearSelectedIds() {
        this.selectedIds.clear()
    }

    inner class ProtocolHolder(var b: ProtocolItemRowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {

        private var protocol: Protocol? = null
        private var binding = b

        fun bindProtocol(protocol: Protocol) {
            this.protocol = protocol

            // Formats editDate with the LONG date format through formatOrNull.
            binding.editDateTxt.text =
                DateFormat.LONG.asSimpleDateFormat().formatOrNull(protocol.editDate)

            binding.statusTxt.text = protocol.status

            binding.linkedServiceObjectTxt.text =
                protocol.serviceObject?.title ?: protocol.title

            binding.commentTxt.text = protocol.comment ?: ""

            binding.workflowStatusTxt.text =
                "${context.getString(R.string.protocol_workflow_status_hint)}: ${context.getString(protocol.workflowStatusRes)}"

            // Every row shows the same adapter-wide imagePoi and hides the image view when it is
            // null.
            binding.imageViewPoi.visibility = if (imagePoi != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
            binding.imageViewPoi.setImageDrawable(imagePoi)

            val editBtn = binding.editBtn
            editBtn.setOnClickListener {
                // Captures the protocol passed to this bind, so a recycled row reports the
                // protocol it currently shows.
                this@ProtocolListRecyclerViewAdapter.onClick(protocol)
            }

            // hideCheckboxes is read at bind time, so rows bound after it changes pick up the new
            // value.
            if (hideCheckboxes) {
                binding.protocolSelectedChkBox.visibility = View.GONE
            }

            // Each bind replaces the previous listener, so only the current protocol's id is
            // updated. The contains check stops the same id from being added twice.
            binding.protocolSelectedChkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // A recycled row may fire this for an id that is already selected
                    if (!selectedIds.contains(protocol.id)) {
                        selectedIds.add(protocol.id)
                    }
                } else {
                    selectedIds.remove(protocol.id)
                }
            }
        }
    }

    inner class Header1Holder(var b: HeaderGenericSectionrowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null
        private var binding = b

        fun bind(value: String) {
            // Reads hideCheckboxes when the header is bound, like the protocol rows.
            if (hideCheckboxes) {
                binding.checkBoxSelectAll.visibility = View.GONE
            }
            // The header does not change selectedIds itself; it only passes the button and its new
            // state to the callback.
            binding.checkBoxSelectAll.setOnCheckedChangeListener { buttonView, isChecked ->
                this@ProtocolListRecyclerViewAdapter.onCheckedSelectAllChanged?.invoke(
                    buttonView,
                    isChecked
                )
            }
        }
    }

    inner class Footer1Holder(var b: FooterTaskSectionrowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {
        private var task: ContwiseTask? = null
        private var binding = b

        fun bind(value: String) {
            // The footer row has no content to bind
        }
    }
}
