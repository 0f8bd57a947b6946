/*
 * Typed creator that builds a ViewType view and fills it with one DataType item.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.View
import android.view.ViewGroup

interface AdapterCreator<ViewType : View, DataType> : BaseAdapterCreator {
    override fun createView(parent: ViewGroup): ViewType
    fun bind(view: ViewType, item: DataType)
}
