/*
 * A base RecyclerView holder over a plain View; subclasses fill it in bind, where renderType
 * defaults to 0.
 */
package at.torvaria.baselibrary.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
  abstract fun bind(item: T, renderType: Int = 0)
}
