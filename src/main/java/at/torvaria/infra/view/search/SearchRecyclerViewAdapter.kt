/*
 * An adapter that lists search results between one fixed header row and one fixed footer row.
 * Positions are mapped to view types, and onCreateViewHolder inflates the matching binding. Only
 * data rows get content; the header and footer binds change nothing. A tap on a row's info button
 * reports the item under its current position to OnItemClickListener. A tap on the add button
 * passes the bound object to onNewProtocolClick.
 */
package at.torvaria.infra.view.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.torvaria.infra.R
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.databinding.FooterTaskSectionrowBinding
import at.torvaria.infra.databinding.HeaderTaskSectionrowBinding
import at.torvaria.infra.databinding.SearchItemRowBinding
import at.torvaria.infra.view.search.dto.ServiceObjectSearchDto

import java.security.InvalidParameterException

class SearchRecyclerViewAdapter(
    var context: Context,
    var serviceObjects: MutableList<ServiceObjectSearchDto> ,
    private val itemClickListener: OnItemClickListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    companion object {
        const val DEFAULT = 0
        const val HEADER_1 = 2
        const val FOOTER_1 = 3
    }

    /**
     * This starts as the very same list instance as serviceObjects. All position and count
     * arithmetic reads this list.
     */
    var serviceObjectsFiltered  = serviceObjects


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        when (viewType) {
            DEFAULT -> {
                val binding = SearchItemRowBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false //attachToRoot
                )
                return ServiceObjectHolder(binding, context)
            }
            HEADER_1 -> {
                val binding = HeaderTaskSectionrowBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false //attachToRoot
                )
                return Header1Holder(binding, context)
            }
            FOOTER_1-> {
                val binding = FooterTaskSectionrowBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false //attachToRoot
                )
                return Footer1Holder(binding, context)
            }
            else -> {
                // Only the three companion constants are valid view types, and getItemViewType
                // never returns anything else.
                throw InvalidParameterException()
            }
        }
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // With 3 items the count is 5. Position 0 is the header, positions 1 to 3 are items at
        // indexes 0 to 2, and position 4 is the footer.
        if (isHeaderPosition(position)) {
            (holder as Header1Holder).bind("")
        } else if (isFooterPosition(position)) {
            (holder as Footer1Holder).bind("")
        } else {
            val serviceObject = getDataByPosition(position)
            when (holder.itemViewType) {
                DEFAULT -> (holder as ServiceObjectHolder).bindServiceObject(serviceObject).also {
                    // The add button carries its adapter position as a tag, and that tag is
                    // refreshed on every rebind.
                    holder.b.imageButtonImageButtomAdd.tag = position
                }
                else -> throw IllegalStateException("the holder is neither 0 nor 1")
            }
        }
    }


    /**
     * Both properties are pointed at the new list, so any earlier filtered view is replaced.
     */
    fun updateServiceObjects(serviceObjects: MutableList<ServiceObjectSearchDto>) {
        this.serviceObjects = serviceObjects
        this.serviceObjectsFiltered = serviceObjects
    }

    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position))
            HEADER_1
        else if (isFooterPosition(position))
            FOOTER_1
        else
            DEFAULT
    }

    override fun getItemCount(): Int {
        // The two extra rows are the header and the footer, so an empty list still gives a count
        // of 2.
        return serviceObjectsFiltered.size + 1 + 1
    }

    private fun isFooterPosition(position: Int) : Boolean {
        // The footer always sits one past the last data index, so it is position 1 when the list
        // is empty.
        return position == serviceObjectsFiltered.size+1;
    }

    private fun getDataByPosition(position: Int) : ServiceObjectSearchDto  {
        // Subtracting 1 skips the header. Header or footer positions must not reach this method,
        // or the index falls outside the list.
        return serviceObjectsFiltered.get(position-1)
    }

    private fun isHeaderPosition(position: Int) : Boolean {
        return position == 0;
    }

    inner class ServiceObjectHolder(
        var b: SearchItemRowBinding,
        var context: Context
    ) :
        RecyclerView.ViewHolder(b.root), View.OnClickListener {
        private var serviceObject: ServiceObjectSearchDto?=null
        /**
         * This is the same binding object as b, kept under a private name.
         */
        private var binding : SearchItemRowBinding = b;

        override fun onClick(v: View) {
        }

        fun bindServiceObject(serviceObject: ServiceObjectSearchDto) {
            this.serviceObject = serviceObject
            binding.root.setOnClickListener(this)
            binding.title.text = serviceObject.obj.name
            // we fold field values together and do not display empty values
            val fields = listOf(serviceObject.obj.number, serviceObject.obj.description, serviceObject.layerName).filterNot { it.isNullOrEmpty() }
            if (fields.isNotEmpty()) {
                binding.description.text = fields.joinToString(separator = "\n")
                binding.description.visibility = View.VISIBLE
            } else {
                binding.description.visibility = View.GONE
            }

            if (serviceObject.distance != null) {
                // toInt() drops any fraction before the value is formatted, so 12.7 shows as 12.
                binding.distance.text = context.getString(R.string.distanceTo, serviceObject.distance!!.toInt())
                binding.distance.visibility = View.VISIBLE
            } else {
                binding.distance.visibility = View.GONE
            }

             // The icon view is collapsed when there is no drawable, so no empty slot stays in the
             // row.
             if (serviceObject.icon != null) {
                 binding.imageViewPoi.visibility = View.VISIBLE
                 binding.imageViewPoi.setImageDrawable(serviceObject.icon)
             } else {
                 binding.imageViewPoi.visibility = View.GONE
            }
            binding.imageButtomInfo.setOnClickListener {
                // Reads adapterPosition at click time rather than the bound object, so the item
                // reflects the current position; a click while the holder has no position is
                // ignored.
                val position = this.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                itemClickListener?.onClick(this@SearchRecyclerViewAdapter, getDataByPosition(position), this.binding.root, position)
            }
            binding.imageButtonImageButtomAdd.setOnClickListener {
                // The object is the one captured at bind time, unlike the info button, which looks
                // its item up at click time.
                onNewProtocolClick(serviceObject.obj)
            }
        }
    }

    inner class Header1Holder(
        var b: HeaderTaskSectionrowBinding, // this is the generated binding class
        var context: Context
    ) :
        RecyclerView.ViewHolder(b.root){
        private var task: ContwiseTask? = null
        private var binding : HeaderTaskSectionrowBinding = b;

        /**
         * Nothing is set, so the header row shows its layout unchanged.
         */
        fun bind(value: String) {
        }


    }


    inner class Footer1Holder(
        var b: FooterTaskSectionrowBinding, // this is the generated binding class
        var context: Context
    ) :
        RecyclerView.ViewHolder(b.root){
        private var task: ContwiseTask? = null
        private var binding : FooterTaskSectionrowBinding = b;

        /**
         * Nothing is set, so the footer row shows its layout unchanged.
         */
        fun bind(value: String) {
        }

    }


    /**
     * onClick has an empty default body, so an implementer may leave it out and get no reaction.
     */
    interface OnItemClickListener {
        fun onClick(
            adapter: SearchRecyclerViewAdapter,
            itemRes: ServiceObjectSearchDto,
            view: View,
            position: Int
        ) {}
    }

    /**
     * The default does nothing, so taps on the add button have no effect until a caller assigns
     * this lambda.
     */
    var onNewProtocolClick: (ServiceObject) -> Unit = {};

}
