/*
 * View holder that keeps a view with its creator and binds an item by handing both to the
 * creator's bind.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class ReusableBaseViewHolder<ViewType : View, DataType>(var view: ViewType, var creator: AdapterCreator<ViewType, DataType>) : RecyclerView.ViewHolder(view) {
    open fun bind(item: DataType) {
        creator.bind(view, item)
    }
}
