/*
 * Exercises RoadblockActivity under Robolectric with ScreenTestApplication. Fields are set through
 * the view binding, the map screen's answer is fed back with receiveResult, and outcomes are read
 * from the view model's roadblockRepository. A roadblock saved through one activity instance's
 * repository is found again by a later instance opened with its id. One test moves the default
 * time zone west of UTC, drives the date-range picker through its views, and restores the zone in
 * finally. View.all flattens the picker's view tree so its day grid can be found.
 */
package at.torvaria.infra.viewcontroller.roadblock

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import at.torvaria.infra.R
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.viewcontroller.ScreenTestApplication
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The roadblock editor: a new roadblock is stored with the line the map returns and the chosen
 * start; a stored one opens for editing and is deleted only after confirmation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApplication::class)
class RoadblockActivityTest {

    @Test
    fun savesANewRoadblockWithTheDrawnLineAndTheChosenStart() {
        val activity = Robolectric.buildActivity(RoadblockActivity::class.java).setup().get()
        val content = activity.binding.containerRoadblock
        content.formTitleText.setText("Forstweg")
        content.descriptionEditText.setText("Holzarbeiten")
        content.diversionEditText.setText("über die Alm")
        // A fixed day at midnight in the default zone; the time field below supplies hour and
        // minute.
        val day = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 2, 0, 0, 0) }.time
        content.roadblockStartdateText.date = day
        // The time is set as an hour and minute pair, 7 and 30.
        content.roadblockStarttimeText.time = 7 to 30

        content.btnOpenMapRoadblock.performClick()
        // The click starts RoadblockMapActivity for a result; its intent is read from the shadow
        // so the answer can be sent back to it.
        val mapIntent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RoadblockMapActivity::class.java.name, mapIntent.component!!.className)
        // LatLng takes latitude first; the line goes back under "DrawLineLocation" as the map's
        // result.
        val line = arrayListOf(LatLng(47.0, 11.0), LatLng(47.01, 11.02))
        shadowOf(activity).receiveResult(mapIntent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("DrawLineLocation", line))

        activity.binding.saveBtn.performClick()

        // single() also asserts that saving created exactly one roadblock.
        val stored = activity.viewModel.roadblockRepository.findAllRoadblocks().single()
        assertEquals("Forstweg", stored.name)
        assertEquals("Holzarbeiten", stored.description)
        assertEquals("über die Alm", stored.diversionDescription)
        // The drawn LatLng points are stored as Positions with the same values, in the same order.
        assertEquals(listOf(Position(47.0, 11.0), Position(47.01, 11.02)), stored.path)
        val start = Calendar.getInstance().apply { time = stored.startDate }
        // Read in the default zone, the start combines the date field's day with the time field's
        // 7:30.
        assertEquals(listOf(2026, Calendar.MARCH, 2, 7, 30), listOf(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)))
        // No end was set, so endDate stays null.
        assertNull(stored.endDate)
        assertEquals(Roadblock.WORKFLOW_STATUS_NEW, stored.workflowStatus)
    }

    @Test
    fun aDayPickedWestOfUtcIsTheDayShownAndKept() {
        // The default zone applies to the whole process, so it is saved here and restored in
        // finally to leave later tests unaffected.
        val zone = TimeZone.getDefault()
        // New York is behind UTC, so midnight UTC on the 15th is 19:00 or 20:00 on the 14th
        // locally; a picker value converted carelessly would show and keep the 14th.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val activity = Robolectric.buildActivity(RoadblockActivity::class.java).setup().get()
            val field = activity.binding.containerRoadblock.roadblockStartdateText
            // Clicking the field's inner edit text opens the picker; idling lets the fragment
            // transaction show it.
            field.findViewById<View>(R.id.editText).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val picker = activity.supportFragmentManager.findFragmentByTag("DATE_RANGE_PICKER") as DialogFragment
            val window = picker.requireDialog().window!!.decorView
            // the 15th of a month the calendar shows (the grid of days, not that of the weekdays' names)
            val grid = window.all().filterIsInstance<GridView>().first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) is Long } }
            // Items that are not Long are skipped; for the others, the UTC millis are read in UTC
            // and the first item on day 15 is chosen.
            val day = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as? Long)
                ?.let { utc -> Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utc }.get(Calendar.DAY_OF_MONTH) } == 15 }
            // performItemClick needs the child view, so the adapter position is turned into a
            // child index by subtracting the first visible position.
            grid.performItemClick(grid.getChildAt(day - grid.firstVisiblePosition), day, day.toLong())
            window.findViewById<View>(R.id.confirm_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            // Both the text shown, which starts with the day, and the Date kept, read in the local
            // zone, give the 15th.
            assertTrue(field.findViewById<TextView>(R.id.editText).text.startsWith("15."))
            assertEquals(15, Calendar.getInstance().apply { time = field.date!! }.get(Calendar.DAY_OF_MONTH))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * Returns the view followed by all its descendants, depth first, by recursing into each
     * ViewGroup child.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun editsAStoredRoadblockAndDeletesItOnlyAfterConfirmation() {
        // This first activity is built only to reach the repository.
        val first = Robolectric.buildActivity(RoadblockActivity::class.java).setup().get()
        val repository = first.viewModel.roadblockRepository
        val roadblock = Roadblock(name = "Brücke", path = listOf(Position(47.0, 11.0), Position(47.1, 11.1)), startDate = Date(), endDate = Date())
        repository.saveOrUpdateRoadblock(roadblock)

        // The "RoadblockId" extra opens the stored roadblock for editing instead of a new one.
        val intent = Intent().putExtra("RoadblockId", roadblock.id)
        val activity = Robolectric.buildActivity(RoadblockActivity::class.java, intent).setup().get()
        // Idling lets the stored roadblock load into the form.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Brücke", activity.binding.containerRoadblock.formTitleText.text.toString())

        activity.binding.discardBtn.performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The discard click alone has not removed anything; deletion waits for the confirming
        // button.
        assertTrue(repository.findRoadblocksByIds(listOf(roadblock.id)).isNotEmpty())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(repository.findRoadblocksByIds(listOf(roadblock.id)).isEmpty())
    }

    @Test
    fun aLineDrawnForAStoredRoadblockIsKeptWhenTheScreenIsRecreatedBeforeSaving() {
        val repository = Robolectric.buildActivity(RoadblockActivity::class.java).setup().get().viewModel.roadblockRepository
        // Saved with a name and path only, unlike the roadblock in the edit test.
        val roadblock = Roadblock(name = "Brücke", path = listOf(Position(47.0, 11.0), Position(47.1, 11.1)))
        repository.saveOrUpdateRoadblock(roadblock)
        // The controller is kept so that the same activity can be recreated below.
        val controller = Robolectric.buildActivity(RoadblockActivity::class.java, Intent().putExtra("RoadblockId", roadblock.id)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        activity.binding.containerRoadblock.btnOpenMapRoadblock.performClick()
        val mapIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val line = arrayListOf(LatLng(47.2, 11.2), LatLng(47.3, 11.3))
        // The new line arrives while the form still belongs to the stored roadblock with its old
        // path.
        shadowOf(activity).receiveResult(mapIntent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("DrawLineLocation", line))

        // turned before saving: the screen is built again and loads the stored roadblock again
        val recreated = controller.recreate().get()
        // After idling, the recreated screen has reloaded the stored roadblock; saving must still
        // write the drawn line, not the stored path.
        shadowOf(Looper.getMainLooper()).idle()
        recreated.binding.saveBtn.performClick()
        assertEquals(listOf(Position(47.2, 11.2), Position(47.3, 11.3)), repository.findRoadblocksByIds(listOf(roadblock.id)).single().path)
    }
}
