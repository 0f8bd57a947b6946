/*
 * Array-backed adapter whose filter never narrows the list, so a view that filters through it
 * keeps showing every value.
 */
package at.torvaria.infra.view.component

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import androidx.annotation.LayoutRes

class MaterialSpinnerAdapter<T>(
        context: Context, @LayoutRes layout: Int, var values: Array<T>)
    : ArrayAdapter<T>(context, layout, values) {

    /**
     * Reports the whole values array as the result for any constraint. Publishing only calls
     * notifyDataSetChanged and leaves the adapter's items as they are.
     */
    private val filterThatDoesNothing: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            return FilterResults().also {
                it.values = values
                it.count = values.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter {
        return filterThatDoesNothing
    }
}
