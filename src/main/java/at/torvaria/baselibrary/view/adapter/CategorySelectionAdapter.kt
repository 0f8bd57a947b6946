/*
 * A single-view-type RecyclerView adapter that lists category nodes, searches them and persists
 * which category ids are selected. Rows are drawn from itemCatFiltered, which updateCategory,
 * addCategories and CategoryFilter replace before notifying. Row contents and clicks go to
 * optional listener interfaces. Selection is kept apart from the rows, as a string set of ids in
 * the default SharedPreferences.
 */
package at.torvaria.baselibrary.view.adapter

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.dao.Category
import at.torvaria.baselibrary.extenstion.inflate
import at.torvaria.baselibrary.util.NodeBox

class CategorySelectionAdapter(private val context: Context,
                               private var itemCat: MutableList<NodeBox<Category>> = ArrayList(),
                               private var bindViewToObjListener: OnBindViewToObjListener? = null,
                               private var itemClickListener: OnItemClickListener? = null,
                               private var filterListener: OnFilterListener? = null,
                               var layoutCat: Int) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private var isCatRoot: Boolean = false
  private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
  /**
   * This starts as the same list instance as itemCat, so every item is shown until a filter runs.
   */
  private var itemCatFiltered: List<NodeBox<Category>> = itemCat

  companion object {
    const val CATEGORY_TYPE = 0

    const val SELECTED_CATEGORY_PREF_KEY = "gs_app_selected_category"
  }

  /**
   * Ids are stored as decimal strings and parsed back with toLong; with nothing stored, the result
   * is an empty list.
   */
  fun getSelectedCatId(): List<Long> = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf())?.map { it.toLong() } ?: emptyList<Long>()
  /**
   * Because the store is a set, selecting an id twice leaves a single entry.
   */
  fun selectedCatId(id: Long) {
    // Copy the stored set: SharedPreferences must not be given back its own mutated instance
    val selectedId = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf())?.toMutableSet()
    pref.edit().apply {
      selectedId?.add(id.toString())

      putStringSet(SELECTED_CATEGORY_PREF_KEY, selectedId)
      // commit writes synchronously, so the next isCatSelected call sees the change.
      commit()
    }
  }

  /**
   * Removing an id that was never selected rewrites the set unchanged.
   */
  fun deselectedCatId(id: Long) {
    val selectedId = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf())?.toMutableSet()
    pref.edit().apply {
      selectedId?.remove(id.toString())
      putStringSet(SELECTED_CATEGORY_PREF_KEY, selectedId)
      commit()
    }
  }

  fun isCatSelected(id: Long): Boolean = pref.getStringSet(SELECTED_CATEGORY_PREF_KEY, mutableSetOf())?.contains(id.toString())
    ?: false


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
    when (viewType) {
      // Only CATEGORY_TYPE is ever produced by getItemViewType, so the else branch is unreachable
      // unless that changes.
      CATEGORY_TYPE -> CategoryViewHolder(parent.inflate(layoutCat, false))
      else -> throw IllegalStateException("Illegal view type")
    }


  override fun getItemCount(): Int = itemCatFiltered.size

  override fun getItemViewType(position: Int): Int {
    return CATEGORY_TYPE
  }


  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder.itemViewType) {
      CATEGORY_TYPE -> (holder as CategoryViewHolder).bind(itemCatFiltered[position])
      else -> throw RuntimeException("the holder is neither 0 nor 1")
    }
  }

  inner class CategoryViewHolder(val view: View) :
    BaseViewHolder<NodeBox<Category>>(view), View.OnClickListener, View.OnLongClickListener {
    override fun onClick(v: View) {
      // The holder can be unbound or pending a layout change; its position is then NO_POSITION and
      // indexing would be invalid.
      val position = adapterPosition
      if (position == RecyclerView.NO_POSITION) return
      itemClickListener?.onClick(this@CategorySelectionAdapter, itemCatFiltered.get(position), v, position)
    }

    override fun onLongClick(v: View): Boolean {
      val position = adapterPosition
      if (position == RecyclerView.NO_POSITION) return false
      itemClickListener?.onLongClick(this@CategorySelectionAdapter, itemCatFiltered.get(position), v, position)
      // Returning false leaves the long press unconsumed, so a normal click may also follow it.
      return false
    }


    /**
     * The item is read from itemCatFiltered at adapterPosition. All view filling is left to
     * bindViewToObjListener, so with no listener the row keeps its layout defaults.
     */
    override fun bind(item: NodeBox<Category>, renderType: Int) {
      view.setOnLongClickListener(this)
      view.setOnClickListener(this)
      val item = itemCatFiltered[adapterPosition]
      bindViewToObjListener?.onBind(this@CategorySelectionAdapter, item, view, adapterPosition)
    }
  }

  /**
   * itemCat receives a copy, while itemCatFiltered keeps the caller's list.
   */
  fun updateCategory(itemCat: List<NodeBox<Category>>) {
    this.itemCat = itemCat.toMutableList()
    this.itemCatFiltered = itemCat
    notifyDataSetChanged()
  }

  /**
   * The whole accumulated list becomes visible: e.g. 10 items plus 5 added shows 15 rows.
   */
  fun addCategories(itemCat: List<NodeBox<Category>>) {
    // This appends to the stored list and shows all of it, dropping any active filter.
    this.itemCat.addAll(itemCat)
    this.itemCatFiltered = this.itemCat
    notifyDataSetChanged()
  }

  /**
   * Filter.filter runs performFiltering on a background thread and delivers publishResults on the
   * calling thread's looper.
   */
  fun filter(charSearch: String) {
    CategoryFilter().filter(charSearch)
  }

  inner class CategoryFilter : Filter() {
    override fun performFiltering(constraint: CharSequence?): FilterResults {
      // A null or empty query restores every item.
      val result = if (constraint.isNullOrEmpty()) {
        itemCat
      } else {
        val charSearch = constraint.toString()
        itemCat.filter {
          // A custom filter listener replaces the default match entirely. The default is a
          // case-insensitive substring test on the name, so "ap" matches "Apple", and items with a
          // null name never match.
          if (filterListener != null) filterListener!!.onFilder(this@CategorySelectionAdapter, it, charSearch)
          else it.value.name?.contains(charSearch, true) ?: false
        }
      }
      val filterResults = FilterResults()
      filterResults.values = result
      return filterResults
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
      // The shown list changes only here, on the main thread.
      itemCatFiltered = results!!.values as List<NodeBox<Category>>
      notifyDataSetChanged()
    }
  }

  /**
   * This receives every bind and is responsible for writing the category into the row view.
   */
  interface OnBindViewToObjListener {
    fun onBind(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, view: View, position: Int)
  }

  /**
   * Both methods have empty default bodies, so an implementer can override just one.
   */
  interface OnItemClickListener {
    fun onClick(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, view: View, position: Int) {}
    fun onLongClick(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, view: View, position: Int) {}

  }

  /**
   * Returning true keeps the item in the filtered result.
   */
  interface OnFilterListener {
    fun onFilder(adapter: CategorySelectionAdapter, itemCat: NodeBox<Category>, charSearch: String): Boolean
  }


}
