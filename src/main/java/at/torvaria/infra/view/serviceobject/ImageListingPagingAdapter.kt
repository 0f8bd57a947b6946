/*
 * Shows a list of ContentItem paths as ImagePreviewViewCell rows in a RecyclerView, all under one
 * view type. Each holder hands its path to the cell and forwards clicks and long clicks to an
 * optional listener. The callbacks receive the item and its current adapter position. updateData
 * swaps the whole list and redraws every row.
 */
package at.torvaria.infra.view.serviceobject

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class ImageListingPagingAdapter
(
    private var context: Context,
    private var itemRes: ArrayList<ContentItem> = arrayListOf(),
    private var itemClickListener: OnItemClickListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val DEFAULT_TYPE = -1
    }

    data class ContentItem(
        var fullPath: String)

    // Both callbacks have empty default bodies, so a listener overrides only the ones it needs.
    interface OnItemClickListener {
        fun onClick(adapter: ImageListingPagingAdapter, resItem: ContentItem, view: View, position: Int) {

        }

        fun onLongClick(adapter: ImageListingPagingAdapter, resItem: ContentItem, view: View, position: Int) {

        }
    }

    override fun getItemCount(): Int = itemRes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so the cast to ImageViewHolder holds.
        val resItem = itemRes[position]
        (holder as ImageViewHolder).bind(resItem, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = ImagePreviewViewCell(parent.context)
        return ImageViewHolder(row)
    }

    inner class ImageViewHolder(val view: ImagePreviewViewCell) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        fun bind(item: ContentItem, position: Int) {
            // Listeners are set on every bind because cells are reused for other positions.
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            view.setImageURI(item.fullPath)
        }

        override fun onClick(v: View) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while data is changing, and
            // such clicks are dropped here.
            val position = this.adapterPosition
            if (position !in itemRes.indices) return
            itemClickListener?.onClick(this@ImageListingPagingAdapter, itemRes[position], v, position)
        }

        override fun onLongClick(v: View): Boolean {
            val position = this.adapterPosition
            if (position !in itemRes.indices) return false
            itemClickListener?.onLongClick(this@ImageListingPagingAdapter, itemRes[position], v, position)
            // Returns false whatever the listener does, so the long click is never reported as
            // consumed.
            return false
        }
    }

    fun updateData(data: ArrayList<ContentItem>) {
        // The given list is kept by reference, and notifyDataSetChanged rebinds all rows.
        this.itemRes = data
        this.notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return DEFAULT_TYPE
    }

}
