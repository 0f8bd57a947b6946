/*
 * A base RecyclerView holder for view-binding layouts: the binding's root becomes the item view,
 * and subclasses implement bind.
 */
package at.torvaria.baselibrary.view.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseViewBindHolder<T>(itemView: ViewBinding) : RecyclerView.ViewHolder(itemView.root) {
  abstract fun bind(item: T, renderType: Int = 0)
}
