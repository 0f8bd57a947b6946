/*
 * Pager adapter that serves prebuilt fragments, and their title string resources, from a list of
 * DataFragment entries. Page count, items and titles all index into dataSource. addFragments swaps
 * that list and then notifies the pager, and only the current page's fragment is resumed.
 */
package at.torvaria.infra.view.component

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RootPageAdapter: FragmentStatePagerAdapter {

    class DataFragment (var fragment: Fragment, var titleResId: Int)

    var fm: FragmentManager
    var dataSource: List<DataFragment>
    var context: Context

    constructor(context: Context, supportFm: FragmentManager, dataSource: List<DataFragment> = listOf())
            : super(supportFm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        this.context = context
        this.fm = supportFm
        this.dataSource = dataSource
    }

    override fun getItem(position: Int): Fragment {
        return dataSource[position].fragment
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(dataSource[position].titleResId)
    }

    /**
     * Replaces the whole list rather than appending to it, then notifies the pager so it recounts
     * its pages.
     */
    fun addFragments(dataSource: List<DataFragment>) {
        this.dataSource = dataSource
        notifyDataSetChanged()
    }

    /**
     * Returns the first fragment of type T together with its position, or null when none matches.
     * For example, with [A, B, A], searching for A gives index 0.
     */
    inline fun <reified T: Fragment> searchFragment(): Pair<T, Int>? {
        dataSource.forEachIndexed { index, it ->
            val f = it.fragment
            if (f is T) return Pair(f, index)
        }
        return null
    }
}
