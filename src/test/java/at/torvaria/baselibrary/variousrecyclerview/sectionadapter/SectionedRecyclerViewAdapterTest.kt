/*
 * Builds a SectionedRecyclerViewAdapter with two sections, then checks how flat adapter positions
 * map onto headers, rows and footers. It covers the combined view type values and the dispatch to
 * the create and bind callbacks. Every callback records a label, either in the holder or in the
 * bound list, so the tests can read back which path each position took.
 */
package at.torvaria.baselibrary.variousrecyclerview.sectionadapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SectionedRecyclerViewAdapterTest {

    /**
     * made holds the label of the create callback that built this holder.
     */
    private class Holder(view: View, val made: String) : RecyclerView.ViewHolder(view)

    /** Two sections of 2 and 1 rows; only section 0 has a header, only section 1 a footer. */
    private val adapter = object : SectionedRecyclerViewAdapter<Holder>() {
        val bound = mutableListOf<String>()
        override fun getSectionCount() = 2
        override fun getItemCount(section: Int) = if (section == 0) 2 else 1
        override fun getHeaderViewType(section: Int) = if (section == 0) 1 else null
        override fun getFooterViewType(section: Int) = if (section == 1) 3 else null
        override fun getItemViewType(row: Int, section: Int) = 5
        override fun onCreateHeaderViewHolder(parent: ViewGroup, section: Int) = Holder(View(parent.context), "header $section")
        override fun onCreateFooterViewHolder(parent: ViewGroup, section: Int) = Holder(View(parent.context), "footer $section")
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int) = Holder(View(parent.context), "item $viewType")
        override fun onBindHeaderViewHolder(holder: Holder, viewType: Int, section: Int) { bound.add("header $section") }
        override fun onBindFooterViewHolder(holder: Holder, viewType: Int, section: Int) { bound.add("footer $section") }
        override fun onBindItemViewHolder(holder: Holder, viewType: Int, indexPath: IndexPath) { bound.add("item $indexPath") }
    }

    @Test
    fun positionsMapToHeadersRowsAndFootersOfTheirSections() {
        // Section 0 has a header and 2 rows, section 1 has 1 row and a footer: 5 positions in
        // total.
        assertEquals(5, adapter.itemCount)
        assertEquals(
            listOf(IndexPath(0, 0), IndexPath(0, 0), IndexPath(1, 0), IndexPath(0, 1), IndexPath(0, 1)),
            (0 until 5).map { adapter.getIndexPathOfPosition(it) })
        // The view type is the section's type times three plus the component (header 0, footer 1, item 2).
        assertEquals(listOf(3, 17, 17, 17, 10), (0 until 5).map { adapter.getItemViewType(it) })

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // The types decode by remainder: 3 is 1*3+0, a header; 17 is 5*3+2, an item of type 5; 10
        // is 3*3+1, a footer.
        assertEquals(listOf("header 0", "item 5", "footer 1"), listOf(3, 17, 10).map { adapter.onCreateViewHolder(parent, it).made })

        // One item holder is bound at every position. Binding dispatches on the position, not on
        // the holder's type.
        val holder = adapter.onCreateViewHolder(parent, 17)
        (0 until 5).forEach { adapter.onBindViewHolder(holder, it) }
        assertEquals(listOf("header 0", "item IndexPath(row=0, section=0)", "item IndexPath(row=1, section=0)",
            "item IndexPath(row=0, section=1)", "footer 1"), adapter.bound)
    }
}
