/*
 * Drives the roadblock template list through Robolectric. An activity built with nothing stored
 * must show its empty text. A second activity, built after two templates are saved, then lays out
 * its list, long-presses one row and taps another. Storage is read back through the repository
 * taken from the application's Kodein container, so each assertion checks what the activity wrote,
 * not only what it drew.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.content.Intent
import android.os.Looper
import at.torvaria.infra.R
import at.torvaria.infra.repository.CommentRepository
import at.torvaria.infra.viewcontroller.ScreenTestApplication
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Comment templates: a long press removes a template for good, a tap hands it back to the editor
 * and closes the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApplication::class)
class CommentListActivityTest {

    @Test
    fun longPressDeletesATemplateAndTapSelectsOne() {
        val app = RuntimeEnvironment.getApplication() as KodeinAware
        val comments: CommentRepository = app.kodein.instance()
        // The extra selects roadblock templates, which matches the roadblock save, load and
        // selection calls used below.
        val intent = Intent().putExtra("TypeOfComments", "roadblockComments")
        // none stored yet: the list says so
        val empty = Robolectric.buildActivity(CommentListActivity::class.java, intent).setup().get().binding.emptyviewText
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, empty.context.getString(R.string.noCommentsAvailable)), listOf(empty.isShown, empty.text.toString()))

        comments.saveRoadblockComments(listOf("Baustelle", "Holzschlag"))
        // This activity is built only after saving, so it loads both templates.
        val activity = Robolectric.buildActivity(CommentListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.binding.recyclerView
        list.measure(0, 0)
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition returns; without this the lookup gives null and the !!
        // throws.
        list.layout(0, 0, 1000, 2000)

        // row 0 is the header
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        // The long press removed the first template, so storage drops from two entries to one.
        assertEquals(listOf("Holzschlag"), comments.loadRoadblockComments())

        shadowOf(Looper.getMainLooper()).idle()
        // The list is laid out again so that position 1 now holds the remaining template.
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Holzschlag", comments.selectedRoadblockComment.value)
        assertTrue(activity.isFinishing)
    }
}
