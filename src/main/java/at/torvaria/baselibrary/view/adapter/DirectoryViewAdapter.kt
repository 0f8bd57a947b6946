/*
 * Shows a mixed list in a RecyclerView where categories come first and resources follow, each row
 * inflated from its own layout. Positions below the shown category count map to categories, and
 * the rest map to resources after subtracting that count. The adapter keeps full lists and shown,
 * filtered lists side by side. The update methods replace both and refresh, while filter matches
 * each full list in the background and swaps in the shown list when results publish. Binding,
 * clicks and matching are handed to optional listeners, and without a filter listener a
 * case-insensitive name match is used.
 */
package at.torvaria.baselibrary.view.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.view.model.SimpleCategory
import at.torvaria.baselibrary.view.model.SimpleResource

/**
 * Both layout resource ids are required, while the lists default to empty and the listeners to
 * null. With no bind listener, holders still attach click handlers but the view content stays as
 * inflated.
 */
class DirectoryViewAdapter(
    private var itemRes: MutableList<SimpleResource> = mutableListOf(),
    private var itemCat: MutableList<SimpleCategory> = mutableListOf(),
    private var bindViewToObjListener: OnBindViewToObjListener? = null,
    private var itemClickListener: OnItemClickListener? = null,
    private var filterListener: OnFilterListener? = null,
    var layoutRes: Int,
    var layoutCat: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Passed to every category bind call and set only by updateCategory.
     */
    private var isCatRoot = false
    /**
     * These start as the full lists themselves, so every item is shown until a filter or an update
     * replaces them.
     */
    private var itemResFiltered: List<SimpleResource> = itemRes
    private var itemCatFiltered: List<SimpleCategory> = itemCat

    /**
     * The two overloads let the caller tell category rows from resource rows, and only the
     * category one gets the root flag.
     */
    interface OnBindViewToObjListener {
        fun onBind(
            adapter: DirectoryViewAdapter,
            itemCat: SimpleCategory,
            isRoot: Boolean,
            view: View,
            position: Int
        )

        fun onBind(
            adapter: DirectoryViewAdapter,
            itemRes: SimpleResource,
            view: View,
            position: Int
        )
    }

    /**
     * All four methods have empty default bodies, so an implementation overrides only the events
     * it needs.
     */
    interface OnItemClickListener {
        fun onClick(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, view: View, position: Int) {}
        fun onClick(adapter: DirectoryViewAdapter, itemRes: SimpleResource, view: View, position: Int) {}
        fun onLongClick(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, view: View, position: Int) {}
        fun onLongClick(adapter: DirectoryViewAdapter, itemRes: SimpleResource, view: View, position: Int) {}
    }

    /**
     * Return true to keep the item for the given search text. It is called once per item inside
     * performFiltering, which Filter runs off the main thread.
     */
    interface OnFilterListener {
        fun onFilder(adapter: DirectoryViewAdapter, itemCat: SimpleCategory, charSearch: String): Boolean
        fun onFilder(adapter: DirectoryViewAdapter, itemRes: SimpleResource, charSearch: String): Boolean
    }

    /**
     * viewType comes from getItemViewType, so only the two constants reach this point.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CATEGORY_TYPE -> {
                val inflatedView = parent.inflate(layoutCat, false)
                CategoryViewHolder(inflatedView)
            }
            RESOURCE_TYPE -> {
                val inflatedView = parent.inflate(layoutRes, false)
                ResourceViewHolder(inflatedView)
            }
            else -> {
                throw IllegalStateException("Illegal view type")
            }
        }
    }

    override fun getItemCount(): Int {
        // Example: 3 categories and 5 resources shown give 8 rows.
        return itemCatFiltered.size+itemResFiltered.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            CATEGORY_TYPE -> (holder as CategoryViewHolder).bind(itemCatFiltered[getSuitableIntex(position)])
            // Example: with 3 categories shown, position 4 is a resource and reads
            // itemResFiltered[1].
            RESOURCE_TYPE -> (holder as ResourceViewHolder).bind(itemResFiltered[getSuitableIntex(position)])
            else -> throw RuntimeException("the holder is neither $CATEGORY_TYPE nor $RESOURCE_TYPE")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Example: with 3 categories, positions 0 to 2 are categories and 3 onward are
            // resources. With no categories, every position is a resource.
            position < itemCatFiltered.size -> CATEGORY_TYPE
            else -> RESOURCE_TYPE
        }
    }

    fun updateResouce(itemRes: MutableList<SimpleResource>) {
        // A copy becomes the full list that filtering reads. The shown list is reset to the given
        // items, so any active resource filter is dropped.
        this.itemRes = itemRes.toMutableList()
        this.itemResFiltered = itemRes
        notifyDataSetChanged()
    }

    fun updateCategory(itemCat: MutableList<SimpleCategory>, isRoot: Boolean = false) {
        // isRoot defaults to false, so a call without it clears an earlier root flag.
        isCatRoot = isRoot
        this.itemCat = itemCat.toMutableList()
        this.itemCatFiltered = itemCat
        notifyDataSetChanged()
    }

    /**
     * The shown categories become the whole accumulated list, earlier ones and the new batch.
     */
    fun addCategories(itemCat: MutableList<SimpleCategory>){
        // Appends to the full list in place, so a later filter also searches the earlier
        // categories. An active category filter stops applying until filter runs again.
        this.itemCat.addAll(itemCat)
        this.itemCatFiltered = this.itemCat
        notifyDataSetChanged()
    }

    // Categories come first, so resource positions are shifted by the category count.
    private fun getSuitableIntex(position: Int): Int {
        return when {
            position >= itemCatFiltered.size -> position - itemCatFiltered.size
            else -> position
        }
    }

    /**
     * Both filters get the same text but publish separately, so category and resource rows may
     * refresh in two steps. Null or empty text restores both full lists.
     */
    fun filter(charSearch: String?) {
        ResourceFilter().filter(charSearch)
        CategoryFilter().filter(charSearch)
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class CategoryViewHolder(val view: View) : BaseViewHolder<SimpleCategory>(view),
        View.OnClickListener,
        View.OnLongClickListener {

        override fun onClick(v: View) {
            // adapterPosition is NO_POSITION (-1) while an update is pending; such a click is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // adapterPosition is a combined index, and getSuitableIntex maps it into the category
            // list. The listener still receives the combined position.
            itemClickListener?.onClick(this@DirectoryViewAdapter, itemCatFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@DirectoryViewAdapter, itemCatFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
            // Returns false, so the long press is reported as not consumed.
            return false
        }

        /**
         * Click handlers are set again on each bind because holders are reused. The listener
         * receives the category found at the holder's current position.
         */
        override fun bind(item: SimpleCategory, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            bindViewToObjListener?.onBind(this@DirectoryViewAdapter,
                itemCatFiltered[getSuitableIntex(adapterPosition)],
                isCatRoot,
                view,
                adapterPosition
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class ResourceViewHolder(val view: View) : BaseViewHolder<SimpleResource>(view),
        View.OnClickListener,
        View.OnLongClickListener {

        override fun onClick(v: View) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The shown position minus the category count selects the resource. For example, with
            // 2 categories, position 5 maps to index 3.
            itemClickListener?.onClick(this@DirectoryViewAdapter, itemResFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            if (adapterPosition == RecyclerView.NO_POSITION) return false
            itemClickListener?.onLongClick(this@DirectoryViewAdapter, itemResFiltered[getSuitableIntex(adapterPosition)], v, adapterPosition)
            return false
        }

        /**
         * Unlike the category bind, no root flag is passed here.
         */
        override fun bind(item: SimpleResource, renderType: Int) {
            view.setOnLongClickListener(this)
            view.setOnClickListener(this)
            bindViewToObjListener?.onBind(this@DirectoryViewAdapter,
                itemResFiltered[getSuitableIntex(adapterPosition)],
                view,
                adapterPosition
            )
        }
    }

    /**
     * Filtering runs on a worker thread; the shown list changes only when publishResults sets it
     * on the main thread.
     */
    inner class ResourceFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result = when {
                // A null or empty constraint keeps the full resource list unfiltered.
                constraint.isNullOrEmpty() ->
                    itemRes
                else -> {
                    val search = constraint.toString()
                    val filtered =  itemRes.filter {
                        when (filterListener) {
                            // Without a listener, a resource whose name is null never matches.
                            // Because the match ignores case, "doc" finds "MyDocs".
                            null -> it.name != null && it.name!!.contains(search, true)
                            else -> filterListener!!.onFilder(this@DirectoryViewAdapter, it, search)
                        }
                    }

                    filtered
                }
            }
            val filterResults = FilterResults()
            // The list is carried in values, and publishResults casts it back.
            filterResults.values = result
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // publishResults runs on the main thread, so the shown list is replaced and notified
            // where RecyclerView expects it.
            itemResFiltered = results!!.values as List<SimpleResource>
            notifyDataSetChanged()
        }
    }

    inner class CategoryFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val result = when {
                // Applies the same rules as the resource filter to the full category list.
                constraint.isNullOrEmpty() ->
                    itemCat
                else -> {
                    val search = constraint.toString()
                    val filtered =  itemCat.filter {
                        when(filterListener){
                            null -> it.name != null && it.name!!.contains(search, true)
                            else -> filterListener!!.onFilder(this@DirectoryViewAdapter, it, search)
                        }
                    }
                    filtered
                }
            }
            val filterResults = FilterResults()
            filterResults.values = result
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Only the shown categories are replaced. On refresh, resource positions shift by the
            // new category count.
            itemCatFiltered = results!!.values as List<SimpleCategory>
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * These are also the values getItemViewType returns, and onCreateViewHolder rejects any
         * other.
         */
        const val CATEGORY_TYPE = 0
        const val RESOURCE_TYPE = 1
    }
}
