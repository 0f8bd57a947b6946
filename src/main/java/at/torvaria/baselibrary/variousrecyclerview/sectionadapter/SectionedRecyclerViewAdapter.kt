/*
 * Flattens sectioned data into the single position list that a RecyclerView expects. Every
 * getItemCount call asks the subclass for sections, row counts and view types, and rebuilds
 * typeMapList with an optional header, the rows and an optional footer for each section. Other
 * lookups index that list by adapter position, so they reflect the data as of the last count. The
 * view type handed to RecyclerView combines the subclass type with the component, and creation and
 * binding route back to the header, footer or item hooks. An attached GridLayoutManager gives
 * headers the full row width.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class SectionedRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    /**
     * Adapter position i maps to typeMapList[i].
     */
    private var typeMapList: ArrayList<TypeMap> = ArrayList() // all the types to handle in the list for easy access (position, index,...)
    /**
     * Null until setLayoutManager runs; only then does binding adjust span flags.
     */
    private var mLayoutManager: GridLayoutManager? = null

    enum class ListComponent {
        HEADER, FOOTER, ITEM
    }

    data class TypeMap(var component: ListComponent, var viewType: Int, var indexPath: IndexPath)

    /**
     * Reached only for sections whose getHeaderViewType returned a non-null type.
     */
    open fun onCreateHeaderViewHolder(parent: ViewGroup, section: Int): VH {
        throw IllegalStateException("must be overwritten if header type is set")
    }

    open fun onCreateFooterViewHolder(parent: ViewGroup, section: Int): VH {
        throw IllegalStateException("must be overwritten if footer type is set")
    }

    abstract fun getSectionCount(): Int
    abstract fun getItemCount(section: Int): Int

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH
    open fun onBindHeaderViewHolder(holder: VH, viewType: Int, section: Int) {}
    open fun onBindFooterViewHolder(holder: VH, viewType: Int, section: Int) {}
    abstract fun onBindItemViewHolder(holder: VH, viewType: Int, indexPath: IndexPath)
    open fun getHeaderViewType(section: Int): Int? { return null }
    open fun getFooterViewType(section: Int): Int? { return null }
    abstract fun getItemViewType(row: Int, section: Int): Int

    fun setLayoutManager(lm: GridLayoutManager) {
        mLayoutManager = lm
        // With spanCount 3, a header takes 3 columns, while items and footers take 1.
        mLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (isHeader(position)) mLayoutManager!!.spanCount else 1
        }
    }

    private fun updateTypMapping() {
        val newTypeMapList: MutableList<TypeMap> = ArrayList()

        val sectionCount = getSectionCount()
        // Example: section 0 with a header and 2 rows, section 1 with 1 row and a footer, gives
        // H0, I(0,0), I(1,0), I(0,1), F1.
        for (section in 0 until sectionCount) {
            val headerId = getHeaderViewType(section)
            if (headerId != null) {
                newTypeMapList.add(TypeMap(ListComponent.HEADER, headerId, IndexPath(0, section)))
            }

            val rowCount = getItemCount(section)
            for (row in 0 until rowCount) {
                val viewType = getItemViewType(row, section)
                newTypeMapList.add(TypeMap(ListComponent.ITEM, viewType, IndexPath(row, section)))
            }

            val footerId = getFooterViewType(section)
            if (footerId != null) {
                newTypeMapList.add(TypeMap(ListComponent.FOOTER, footerId, IndexPath(0, section)))
            }
        }

        typeMapList = ArrayList(newTypeMapList)
    }

    override fun getItemCount(): Int {
        // Rebuilding here keeps positions in step with the data whenever RecyclerView asks for the
        // count.
        updateTypMapping()
        return typeMapList.size
    }

    fun getIndexPathOfPosition(position: Int): IndexPath {
        return typeMapList[position].indexPath
    }

    fun getViewTypOfPosition(position: Int): Int? {
        return typeMapList[position].viewType
    }

    fun getTypeMetaByPosition(position: Int): TypeMap {
        return typeMapList[position]
    }

    private fun getTypeMetaByViewType(viewType: Int): TypeMap? {
        // Returns the first matching entry, so header and footer creation receive that entry's
        // section, which may differ from the position being created.
        return typeMapList.firstOrNull { makeTypeIdByTypeMap(it) == viewType }
    }

    private fun makeTypeIdByTypeMap(typeMap: TypeMap): Int {
        // Builds the view type from the subclass view type and the component ordinal, e.g.
        // HEADER (0) with 12 gives 36, ITEM (2) with 12 gives 38, so each pair gets its own id.
        return typeMap.viewType * ListComponent.values().size + typeMap.component.ordinal
    }

    private fun isHeader(position: Int): Boolean {
        return getTypeMetaByPosition(position).component == ListComponent.HEADER
    }

    private fun isFooter(position: Int): Boolean {
        return getTypeMetaByPosition(position).component == ListComponent.FOOTER
    }

    private fun isItem(position: Int): Boolean {
        return getTypeMetaByPosition(position).component == ListComponent.ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val typeMeta = getTypeMetaByViewType(viewType)

        // Throws if no current entry produces this id.
        return when (typeMeta!!.component) {
            ListComponent.HEADER -> onCreateHeaderViewHolder(parent, typeMeta.indexPath.section)
            ListComponent.FOOTER -> onCreateFooterViewHolder(parent, typeMeta.indexPath.section)
            else -> onCreateItemViewHolder(parent, typeMeta.viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return makeTypeIdByTypeMap(getTypeMetaByPosition(position))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val typeMeta = getTypeMetaByPosition(position)

        if (mLayoutManager != null) {
            var layoutParams: StaggeredGridLayoutManager.LayoutParams? = null

            // Grid params are copied into staggered ones keeping their size and margins, so the
            // full-span flag can be set.
            if (holder.itemView?.layoutParams is GridLayoutManager.LayoutParams) {
                layoutParams = StaggeredGridLayoutManager.LayoutParams(
                    holder.itemView.layoutParams as GridLayoutManager.LayoutParams
                )
            } else if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams = holder.itemView!!.layoutParams as StaggeredGridLayoutManager.LayoutParams
            }

            // Headers and footers span all columns and items span one; other params are left
            // unchanged.
            when (typeMeta.component) {
                ListComponent.HEADER -> layoutParams?.isFullSpan = true
                ListComponent.FOOTER -> layoutParams?.isFullSpan = true
                ListComponent.ITEM -> layoutParams?.isFullSpan = false
            }

            if (layoutParams != null) {
                holder.itemView.layoutParams = layoutParams
            }
        }

        // Header and footer binds receive only the section, while item binds receive the full row
        // and section.
        when (typeMeta.component) {
            ListComponent.HEADER -> onBindHeaderViewHolder(holder, typeMeta.viewType, typeMeta.indexPath.section)
            ListComponent.FOOTER -> onBindFooterViewHolder(holder, typeMeta.viewType, typeMeta.indexPath.section)
            ListComponent.ITEM -> onBindItemViewHolder(holder, typeMeta.viewType, typeMeta.indexPath)
        }
    }
}
