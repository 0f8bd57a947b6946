/*
 * Shows protocol collections in a RecyclerView with one header row before them and one footer row
 * after them, so adapter positions run from 0 (header) to size + 1 (footer), and data sits at
 * position minus one. getItemViewType picks the row kind from the position, onCreateViewHolder
 * inflates the matching binding, and onBindViewHolder fills the row. The adapter-level selectedIds
 * list is shared by all collection rows: each row's checkbox adds or removes its collection's id,
 * and binding restores the checkbox from that list. setProtocolColletion only swaps the list
 * reference and does not redraw anything by itself.
 */
package at.torvaria.infra.view.protocol

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FooterTaskSectionrowBinding
import at.torvaria.infra.databinding.HeaderGenericSectionrowBinding
import at.torvaria.infra.databinding.ProtocolCollectionItemRowBinding
import java.security.InvalidParameterException

class ProtocolCollectionListRecyclerViewAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onClick: (ProtocolCollection) -> Unit = {}
    var onCollectionClick: (ProtocolCollection) -> Unit = {}
    var onCheckedSelectAllChanged: ((CompoundButton, Boolean) -> Unit)? = null
    /**
     * Ids of the checked collections. The list lives in the adapter rather than in a row, so a
     * checkbox's state survives view recycling. The checked listener keeps each id in it at most
     * once, and clearSelectedIds empties it.
     */
    var selectedIds = mutableListOf<Int>()
    private var protocolCollections: List<ProtocolCollection> = listOf()

    @Suppress("MemberVisibilityCanBePrivate")
    inner class Header1Holder(
        var b: HeaderGenericSectionrowBinding,
        var context: Context
    ) : RecyclerView.ViewHolder(
            b.root
        ) {
        private var task: ContwiseTask? = null
        private var binding: HeaderGenericSectionrowBinding = b

        @Suppress("UNUSED_PARAMETER")
        fun bind(value: String) {
            // The listener is replaced on every bind. It forwards the button and its new state to
            // onCheckedSelectAllChanged, which is read when the change happens, so that callback
            // can be assigned after the header is bound.
            binding.checkBoxSelectAll.setOnCheckedChangeListener { btn, isChcked ->
                onCheckedSelectAllChanged?.invoke(btn, isChcked)
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    inner class Footer1Holder(
        var b: FooterTaskSectionrowBinding,
        var context: Context
    ) : RecyclerView.ViewHolder(b.root) {

        private var task: ContwiseTask? = null
        private var binding: FooterTaskSectionrowBinding = b

        @Suppress("UNUSED_PARAMETER")
        fun bind(value: String) {
        }
    }

    inner class ProtocolCollectionHolder(
        var context: Context,
        var b: ProtocolCollectionItemRowBinding
    ) : RecyclerView.ViewHolder(b.root) {

        private var binding: ProtocolCollectionItemRowBinding = b
        private var protocolCollection: ProtocolCollection? = null

        fun bindProtocol(protocolCollection: ProtocolCollection) {
            this.protocolCollection = protocolCollection
            binding.startedAtTxt.text = (context.getString(R.string.startedAt) + ": " +
                    DateFormat.LONG.asSimpleDateFormat().formatOrNull(
                        protocolCollection.startDate))
            binding.finishedAtTxt.text  = (context.getString(R.string.finishedAt) + ": " +
                    if (protocolCollection.endDate != null) {
                        DateFormat.LONG.asSimpleDateFormat().formatOrNull(protocolCollection.endDate!!)
                    } else {
                        context.getString(R.string.currentlyRunning)
                    }
                    )
            binding.noOfProtocolsTxt.text = context.getString(R.string.noOfProtocols) + ": " +
                    protocolCollection.protocolIds.size

            // trackLength is divided by 1000 and passed as the format argument of lengthKm, so a
            // value of 5000 is shown as 5.
            binding.lengthOfTrackTxt.text = context.getString(R.string.lengthTrack) + ": " +
                    context.getString(R.string.lengthKm, protocolCollection.trackLength / 1000)
            binding.workflowStatusTxt.text = context.getString(R.string.protocol_workflow_status_hint) + ": " +
                    context.getString(protocolCollection.workflowStatusRes)

            // Both branches set visibility explicitly, because a recycled row may still have its
            // comment hidden by an earlier item.
            if(protocolCollection.comment.isNullOrEmpty()) {
                binding.commentTxt.visibility = View.GONE
            }else{
                binding.commentTxt.visibility = View.VISIBLE
                binding.commentTxt.text = (context.getString(R.string.protocol_comment_hint) + ": " + protocolCollection.comment)
            }
            binding.buttonProtocolList.setOnClickListener(
                {
                    onClick(protocolCollection)
                }
            )
            binding.buttonInfo.setOnClickListener(
                {
                    onCollectionClick(protocolCollection)
                }
            )

            // The listener captures this collection's id and replaces the previous item's
            // listener. That is why onBindViewHolder sets isChecked only after this call.
            binding.protocolSelectedChkBox.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    // a recycled row may report "checked" for an id that is already selected
                    if (!this@ProtocolCollectionListRecyclerViewAdapter.selectedIds.contains(protocolCollection.id)) {
                        this@ProtocolCollectionListRecyclerViewAdapter.selectedIds.add(protocolCollection.id)
                    }
                } else {
                    this@ProtocolCollectionListRecyclerViewAdapter.selectedIds.remove(protocolCollection.id)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the three constants throws InvalidParameterException.
        return when (viewType) {
            HEADER_1 -> {
                val binding =
                    HeaderGenericSectionrowBinding.inflate(LayoutInflater.from(context), parent, false)
                Header1Holder(binding, context)
            }
            FOOTER_1 -> {
                val binding =
                    FooterTaskSectionrowBinding.inflate(LayoutInflater.from(context), parent, false)
                Footer1Holder(binding, context)
            }
            DEFAULT -> {
                val binding =
                    ProtocolCollectionItemRowBinding.inflate(LayoutInflater.from(context), parent, false)
                ProtocolCollectionHolder(context, binding)
            }
            else -> throw InvalidParameterException()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isHeaderPosition(position) -> HEADER_1
            isFooterPosition(position) -> FOOTER_1
            else -> DEFAULT
        }
    }

    override fun getItemCount(): Int {
        // Two extra rows are counted for the header and the footer. An empty list still gives two
        // rows: the header at 0 and the footer at 1.
        return protocolCollections.size + 2
    }

    private fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }

    private fun isFooterPosition(position: Int): Boolean {
        // With 3 collections, positions 1 to 3 are data rows and 4 is the footer.
        return position == protocolCollections.size + 1
    }

    private fun getDataByPosition(position: Int): ProtocolCollection {
        // Valid only for positions 1 to size, where position 1 maps to index 0.
        return protocolCollections[position - 1]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeaderPosition(position)) {
            // These casts hold because getItemViewType classifies positions with the same header
            // and footer checks.
            val headerHolder = holder as Header1Holder
            val rowVal = ""

            headerHolder.bind(rowVal)
        } else if (isFooterPosition(position)) {
            val footerHolder = holder as Footer1Holder
            footerHolder.bind("")
        } else {
            val dataByPosition = getDataByPosition(position)
            when (holder.itemViewType) {
                DEFAULT -> {
                    val cpType = holder as ProtocolCollectionHolder
                    cpType.bindProtocol(dataByPosition)
                    // Each button and the checkbox are tagged with the adapter position of their
                    // row.
                    cpType.b.buttonProtocolList.tag = (position)
                    cpType.b.buttonInfo.tag = (position)
                    cpType.b.protocolSelectedChkBox.tag = (position)
                    // This runs after bindProtocol has installed this item's listener, so any
                    // callback it fires uses the current id. That keeps selectedIds unchanged:
                    // checking adds an id that is already present only once, and unchecking
                    // removes an id that is not there.
                    cpType.b.protocolSelectedChkBox.isChecked = (selectedIds.contains(getDataByPosition(position).id))
                }
                else -> throw IllegalStateException("the holder is neither 0 nor 1")
            }
        }
    }

    fun setProtocolColletion(protocols: List<ProtocolCollection>) {
        protocolCollections = protocols
    }

    /**
     * Returns the list that was last given to setProtocolColletion, or an empty list if none was
     * set.
     */
    fun getProtocols() : List<ProtocolCollection> {
        return protocolCollections
    }

    fun clearSelectedIds() {
        selectedIds.clear()
    }

    companion object {
        /**
         * View type ids that getItemViewType returns and that onCreateViewHolder and
         * onBindViewHolder switch on.
         */
        const val DEFAULT = 0
        const val HEADER_1 = 2
        const val FOOTER_1 = 3
    }
}
