/*
 * Shows a list of roadblocks between one header row and one footer row, and tracks which roadblock
 * ids are ticked. Position 0 is the header, positions 1..n show roadblocks[position - 1], and
 * position n + 1 is the footer. Binding writes each row's position into its edit button and
 * checkbox tags, and the row listeners read these tags back to look up the roadblock in the
 * current list. The header's select-all checkbox is passed on to onCheckedSelectAllChanged.
 */
package at.torvaria.infra.view.roadblock

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.baselibrary.dao.util.DateFormat
import at.torvaria.baselibrary.extenstion.formatOrNull
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FooterTaskSectionrowBinding
import at.torvaria.infra.databinding.HeaderGenericSectionrowBinding
import at.torvaria.infra.databinding.RoadblockItemRowBinding
import java.security.InvalidParameterException

class RoadblockListRecyclerViewAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val DEFAULT = 0
        const val HEADER_1 = 2
        const val FOOTER_1 = 3
    }

    /**
     * Holds roadblock ids rather than positions. The checkbox listener adds and removes ids, and
     * binding reads them back to restore the check state of recycled rows.
     */
    var selectedIds: MutableList<Int> = arrayListOf()
    var onCheckedSelectAllChanged: ((checkBox: CompoundButton, isChecked: Boolean) -> Unit)? = null

    /**
     * Only empties the list; rows already on screen keep their ticks until they are bound again.
     */
    fun clearSelectedIds() { selectedIds.clear() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            DEFAULT -> RoadblockHolder(RoadblockItemRowBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false),
                    context)
            HEADER_1 -> Header1Holder(HeaderGenericSectionrowBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false),
                    context)
            FOOTER_1 -> Footer1Holder(FooterTaskSectionrowBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false),
                    context)
            else ->  throw InvalidParameterException()
        };
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isHeaderPosition(position) -> HEADER_1
            isFooterPosition(position) -> FOOTER_1
            else -> DEFAULT
        }
    }

    /**
     * Adds two rows for the header and footer, so an empty list still yields 2 rows: header at 0
     * and footer at 1.
     */
    override fun getItemCount() = roadblocks.size + 2

    private fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }

    private fun isFooterPosition(position: Int): Boolean {
        // With 3 roadblocks the footer is at position 4.
        return position == roadblocks.size + 1
    }

    private fun getDataByPosition(position: Int): Roadblock{
        // For example, position 1 reads index 0.
        return roadblocks[position - 1] // minus 1 because of the Header
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(isHeaderPosition(position)) {
            (holder as Header1Holder).bind("")
        }
        else if(isFooterPosition(position)) {
            (holder as Footer1Holder).bind("")
        }
        else {

            val item = getDataByPosition(position)

            when (holder.itemViewType) {
                DEFAULT -> {

                    (holder as RoadblockHolder)
                    holder.bindRoadblock(item)

                    // the adapter position is stored in the tags and read back by the listeners
                    holder.b.editBtn.tag = position
                    // The tags are set before isChecked below, so a listener fired by that change
                    // already reads this row's new position.
                    holder.b.roadblockSelectedChkBox.tag = position

                    // The listener installed in bindRoadblock is active here, so a change of check
                    // state also updates selectedIds for this row's id.
                    holder.b.roadblockSelectedChkBox.isChecked = selectedIds.contains(item.id)
                }

                else -> throw IllegalStateException("the holder is neither 0 nor 1")
            }
        }
    }

    fun setRoadblock(protocols: List<Roadblock>) {
        // Replaces the list without notifying the adapter, so the shown rows change only when a
        // refresh is triggered.
        roadblocks = protocols
    }

    /**
     * Receives the roadblock at the edit button's tagged position.
     */
    var onClick: (Roadblock) -> Unit = { }

    inner class RoadblockHolder(var b: RoadblockItemRowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {

        private val binding = b
        private var roadblock: Roadblock? = null

        fun bindRoadblock(roadblock: Roadblock) {

            this.roadblock = roadblock
            binding.editDateTxt.text = DateFormat.LONG.asSimpleDateFormat().formatOrNull(roadblock.editDate)
            binding.nameTxt.text = roadblock.name
            binding.descriptionTxt.text = roadblock.description

            binding.workflowStatusTxt.text = context.getString(roadblock.workflowStatusRes)

            // Resolves the roadblock from the tag at click time, not from the roadblock bound
            // here.
            binding.editBtn.setOnClickListener { onClick(getDataByPosition(it.tag as Int)) }


            binding.roadblockSelectedChkBox.setOnCheckedChangeListener { buttonView, isChecked ->

                if(isChecked) { // checked
                    val id = getDataByPosition(buttonView.tag as Int).id
                    // The contains check stops duplicate ids when a rebind re-checks a row that is
                    // already selected.
                    if (!selectedIds.contains(id)) selectedIds.add(id)
                }

                else // unchecked
                    selectedIds.remove(getDataByPosition(buttonView.tag as Int).id)
            }
        }
    }     // inner class RoadblockHolder


    inner class Header1Holder(var b: HeaderGenericSectionrowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {

        private val binding = b
        private var task: ContwiseTask? = null

        fun bind(value: String){
            // Forwards every select-all change; this adapter does not change selectedIds itself in
            // response.
            binding.checkBoxSelectAll.setOnCheckedChangeListener{ buttonView, isChecked ->
                onCheckedSelectAllChanged?.invoke(buttonView, isChecked)
            }
        }
    }


    inner class Footer1Holder(var b: FooterTaskSectionrowBinding, var context: Context) : RecyclerView.ViewHolder(b.root) {

        private val binding = b
        private var task: ContwiseTask? = null

        fun bind(value: String){
        }
    }

    /**
     * The private setter leaves setRoadblock as the only way to replace the list from outside.
     */
    var roadblocks = listOf<Roadblock>()
        private set
}
