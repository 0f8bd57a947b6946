/*
 * Checks ServiceObjectActivity.PagerAdapter on a bare FragmentActivity, with no server or login.
 * Hiding the sign segment and calling update must leave one page fewer and shift the later pages
 * down one index, while each keeps the item id of its fixed slot. The protocol fragment is fetched
 * before the change, so assertSame shows that the same instance moves instead of a new one being
 * built.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceObjectPagerAdapterTest {

    @Test
    fun hidingAPageInTheMiddleMovesTheLaterPagesAndTheirIds() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = ServiceObjectActivity.PagerAdapter(activity)
        adapter.update()
        val protocol = adapter.getFragment<androidx.fragment.app.Fragment>(ServiceObjectActivity.PagerAdapter.TAG_PROTOCOL)

        adapter.isEnableSegment(ServiceObjectActivity.PagerAdapter.TAG_SIGN, false)
        adapter.update()

        // Five pages less the hidden sign page leaves 4; button 2 minus the one hidden page before
        // it gives pager index 1.
        assertEquals(4, adapter.itemCount)
        // the protocol button (position 2) lands on pager index 1, which shows the protocol page
        assertEquals(1, adapter.getPageIndex(2))
        assertSame(protocol, adapter.createFragment(1))
        // the page keeps the id of its fixed slot, so the pager does not reuse the sign page there
        assertEquals(2L, adapter.getItemId(1))
        // Id 1 belongs to the sign slot and is no longer contained, so the pager drops any
        // fragment it kept under that id.
        assertFalse(adapter.containsItem(1L))
        assertTrue(adapter.containsItem(2L))
    }
}
