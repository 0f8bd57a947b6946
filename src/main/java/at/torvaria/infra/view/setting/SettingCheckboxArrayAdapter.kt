/*
 * ArrayAdapter that shows a list of checkbox rows backed by mutable DataSource items, reusing a
 * ViewHolder kept in each row's tag. A checkbox change writes its state back into the item and
 * then calls the optional listener. In single-select mode, checking one row clears all the others
 * and refreshes the list. setData and isEnabledAllCell change the items and then call
 * notifyDataSetChanged so that visible rows bind again.
 */
package at.torvaria.infra.view.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import at.torvaria.infra.databinding.ListitemSettingCheckboxBinding

class SettingCheckboxArrayAdapter(
    context: Context,
    var isMultiSelect: Boolean = true,
    dataSet: List<DataSource>,
) : ArrayAdapter<SettingCheckboxArrayAdapter.DataSource>(
    context, android.R.layout.simple_list_item_1, dataSet
) {

    private val layoutInflater = LayoutInflater.from(context)
    private var clickListener: OnItemClickListener? = null
    /**
     * getCount and getView read this reference, and setData replaces only this one, not the list
     * given to the ArrayAdapter superclass.
     */
    private var dataSet = dataSet

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // A new row is inflated when there is nothing to recycle or when the recycled view has no
        // ViewHolder tag.
        if (convertView == null || convertView.tag !is ViewHolder) {
            val itemBinding: ListitemSettingCheckboxBinding = ListitemSettingCheckboxBinding.inflate(
                layoutInflater, parent, false
            )
            view = itemBinding.root
            holder = ViewHolder(itemBinding)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.bind(dataSet[position], position, dataSet.size)
        return view
    }

    fun setOnClickListener(l: OnItemClickListener) {
        clickListener = l
    }

    interface OnItemClickListener {
        /**
         * The empty default body lets implementers skip the override.
         */
        fun onCheckedChange(adapter: SettingCheckboxArrayAdapter, view: View, position: Int) {}
    }

    data class DataSource(var title: String, var tag: String, var isChecked: Boolean, var isEnabled: Boolean)

    fun setData(l: List<DataSource>) {
        dataSet = l
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return dataSet.size
    }

    inner class ViewHolder(private val binding: ListitemSettingCheckboxBinding) {
        fun bind(data: DataSource, position: Int, size: Int) {
            // The old listener is removed first, so setting isChecked for a recycled row does not
            // fire a callback that writes into another item.
            binding.checkbox.setOnCheckedChangeListener(null)
            binding.checkbox.text = data.title
            binding.checkbox.tag = data.tag
            binding.checkbox.isChecked = data.isChecked
            binding.root.isEnabled = data.isEnabled

            // The lambda captures the position from this bind call, and the next bind replaces it.
            binding.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!isMultiSelect) {
                    if (isChecked) {
                        setAllCheckboxesFalse(position)
                    } else {
                        dataSet[position].isChecked = false
                    }
                } else {
                    dataSet[position].isChecked = isChecked
                }
                // The listener runs after dataSet is updated, so it reads the new checked state.
                clickListener?.onCheckedChange(
                    this@SettingCheckboxArrayAdapter, binding.root, position
                )
            }
        }
    }

    private fun setAllCheckboxesFalse(exceptPosition: Int) {
        for (i in dataSet.indices) {
            dataSet[i].isChecked = i == exceptPosition
        }
        notifyDataSetChanged()
    }

    /**
     * The flag is applied to each row's root view in bind.
     */
    fun isEnabledAllCell(enabled: Boolean) {
        for (i in dataSet.indices) {
            dataSet[i].isEnabled = enabled
        }
        notifyDataSetChanged()
    }

}
