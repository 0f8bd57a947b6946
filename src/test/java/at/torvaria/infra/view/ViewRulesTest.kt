/*
 * Exercises the app's custom views and layouts under the app theme without an activity. Every
 * generated view binding is inflated once. The form fields, the checkbox list adapter, the spinner
 * adapter and the collapser are driven through their setters and clicks. A fixed set of layout
 * views must show art or text without code filling them. Fresco is initialised only when not yet
 * done, since the tests whose layouts need it may run in either order.
 */
package at.torvaria.infra.view

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import at.torvaria.infra.R
import at.torvaria.infra.view.component.MaterialSpinnerAdapter
import at.torvaria.infra.view.form.DateFieldForm
import at.torvaria.infra.view.form.TextFieldForm
import at.torvaria.infra.view.form.TimeFieldForm
import at.torvaria.infra.view.serviceobject.CollapserLinearLayout
import at.torvaria.infra.view.serviceobject.SwitchRowView
import at.torvaria.infra.view.setting.SettingCheckboxArrayAdapter
import at.torvaria.infra.viewcontroller.ScreenTestApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApplication::class)
class ViewRulesTest {

    /**
     * Wrapping the application in the app theme lets widgets that read theme attributes inflate
     * without an activity.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(context)
        val inflater = LayoutInflater.from(context)
        // Finds the binding classes by listing the compiled databinding package on the test
        // classpath, which works only while that package is a directory rather than inside a jar.
        val folder = File(javaClass.classLoader!!.getResource("at/torvaria/infra/databinding")!!.toURI())
        val bindings = folder.list()!!.filter { it.endsWith("Binding.class") }.map { "at.torvaria.infra.databinding." + it.removeSuffix(".class") }
        // Guards against a listing that finds few or no bindings, which would let the loop pass
        // without checking anything.
        assertTrue(bindings.size > 40)
        for (name in bindings) {
            val binding = Class.forName(name, true, javaClass.classLoader)
            // Prefers the three-argument inflate(inflater, parent, attachToParent) when the
            // binding has one; otherwise it takes the two-argument form, the only one merge-layout
            // bindings offer.
            val inflate = binding.methods.first { it.name == "inflate" && it.parameterCount == (if (binding.methods.any { m -> m.name == "inflate" && m.parameterCount == 3 }) 3 else 2) }
            // A fresh parent per binding, since the three-argument form attaches the inflated
            // views to it.
            val root = FrameLayout(context)
            if (inflate.parameterCount == 3) inflate.invoke(null, inflater, root, true) else inflate.invoke(null, inflater, root)
        }
    }

    @Test
    fun formsShowTheirValues() {
        val text = TextFieldForm(context).apply { setText("Brücke Nord") }
        assertEquals("Brücke Nord", text.text.toString())

        val date = DateFieldForm(context)
        // Calendar months count from zero, so month 11 is December and is shown as 12.
        date.date = GregorianCalendar(2026, 11, 14).time
        assertEquals("14.12.2026", date.findViewById<TextView>(R.id.editText).text.toString())
        // A set date shows the delete button, and clicking it clears both the value and the text.
        assertEquals(View.VISIBLE, date.findViewById<View>(R.id.btn_delete).visibility)
        date.findViewById<View>(R.id.btn_delete).performClick()
        assertEquals(null, date.date)
        assertEquals("", date.findViewById<TextView>(R.id.editText).text.toString())

        val time = TimeFieldForm(context)
        // Hour and minute as a pair, shown zero-padded: 7 to 5 becomes 07:05.
        time.time = 7 to 5
        assertEquals("07:05", time.findViewById<TextView>(R.id.editText).text.toString())
    }

    @Test
    fun checkboxListSelectsOneOrMany() {
        // Fresh rows for each adapter, because checking a box changes the row object itself, as
        // getItem(...).isChecked shows.
        fun rows() = listOf("a", "b", "c").map { SettingCheckboxArrayAdapter.DataSource(it, it, false, true) }
        fun check(adapter: SettingCheckboxArrayAdapter, position: Int) {
            // Ticks the checkbox in the view the adapter builds, so the adapter's own listener
            // updates the row data.
            val list = ListView(context)
            (adapter.getView(position, null, list).findViewById<CompoundButton>(R.id.checkbox)).isChecked = true
        }
        val single = SettingCheckboxArrayAdapter(context, false, rows())
        check(single, 0); check(single, 2)
        // In single mode, checking row 2 unchecks row 0 and leaves only the last pick.
        assertEquals(listOf(false, false, true), (0..2).map { single.getItem(it)!!.isChecked })

        val multi = SettingCheckboxArrayAdapter(context, true, rows())
        check(multi, 0); check(multi, 2)
        // In multi mode, both picks stay checked.
        assertEquals(listOf(true, false, true), (0..2).map { multi.getItem(it)!!.isChecked })
    }

    @Test
    fun spinnerAdapterNeverFiltersItsEntries() {
        val adapter = MaterialSpinnerAdapter(context, android.R.layout.simple_list_item_1, arrayOf("Offen", "In Arbeit", "Erledigt"))
        // Idling the main looper lets any posted filter results arrive before the count is read.
        // All three entries remain although only one matches "Erl".
        adapter.filter.filter("Erl")
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals(3, adapter.count)
    }

    @Test
    fun collapserHidesTheContentButKeepsTheHeader() {
        val collapser = CollapserLinearLayout(context)
        val header = SwitchRowView(context)
        val content = TextView(context)
        collapser.addView(header); collapser.addView(content)
        // Collapsing hides the content and keeps the first child, the header, visible.
        collapser.collapse(true, false)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(header.visibility, content.visibility))
        // With this flag set, unfolding swaps the two: the header goes and the content shows.
        collapser.isHeaderDisappearsWhenUnfoldingActivated = true
        collapser.collapse(false, false)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(header.visibility, content.visibility))
    }

    /** What no code fills shows placeholder art or words: the image buttons and logos a drawable, the texts and the status label words. */
    @Test
    fun viewsNoCodeFillsShowPlaceholderArtOrText() {
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(context)
        // Several layouts include the same search, zoom and footer views, so these id lists are
        // shared.
        val search = listOf(R.id.searchView_imageButton_search, R.id.searchView_imageButton_clear, R.id.searchView_imageButton_gear)
        val zoom = listOf(R.id.imageView_zoom_plus, R.id.imageView_zoom_minus)
        val footer = listOf(R.id.imageView_gs_logo, R.id.textView_contwise_info)
        val views = mapOf(
            R.layout.fragment_map to listOf(R.id.imageButtom_search, R.id.imageButtom_mapLayer, R.id.imageButtom_plus, R.id.stopProtocolCollectionButton),
            R.layout.search_activity to search, R.layout.activity_task_list to search,
            R.layout.search_item_row to listOf(R.id.imageButtom_info, R.id.imageButton_imageButtom_add),
            R.layout.fragment_task_list to listOf(R.id.button_create, R.id.emptyview_image),
            R.layout.fragment_protocol_list to listOf(R.id.button_delete, R.id.emptyview_image),
            R.layout.fragment_serviceobject_protocol to listOf(R.id.button_delete, R.id.emptyview_image),
            R.layout.protocol_item_row to listOf(R.id.editBtn), R.layout.roadblock_item_row to listOf(R.id.editBtn),
            R.layout.simpletask_item_row to listOf(R.id.infoBtn),
            R.layout.protocol_collection_item_row to listOf(R.id.button_info, R.id.button_protocol_list),
            R.layout.content_protocol to listOf(R.id.imageButtom_addnewimage, R.id.createTaskWithProtocolInfo, R.id.inputLayout_statusSelection),
            R.layout.protocol_image_placeholder_layout to listOf(R.id.removeBtn),
            R.layout.layout_serviceobject_theaser to listOf(R.id.imageButtom_info, R.id.imageButtom_map, R.id.imageButtom_search),
            R.layout.activity_protocol_collection to zoom, R.layout.content_task to zoom, R.layout.fragment_serviceobject_info to zoom,
            R.layout.activity_login to footer + listOf(R.id.imageView_root, R.id.imageView_root_2, R.id.imageView_logo, R.id.textView_title, R.id.textView_title_2),
            R.layout.activity_profile to footer + R.id.textView_rule,
            R.layout.activity_profile_partnercompany to footer + R.id.textView_fullname,
        )
        for ((layout, ids) in views) {
            // Inflated without attaching, so each layout is checked on its own and the parent only
            // supplies layout parameters.
            val root = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)
            for (id in ids) {
                // A "layout/id" label built from resource entry names, so a failing assertion
                // names the exact view.
                val name = context.resources.getResourceEntryName(layout) + "/" + context.resources.getResourceEntryName(id)
                // ImageViews need a drawable and TextInputLayouts a hint. Any other view is cast
                // to TextView and needs non-blank text, and a view of some other type fails the
                // cast.
                when (val view = root.findViewById<View>(id)) {
                    is ImageView -> assertNotNull(name, view.drawable)
                    is TextInputLayout -> assertTrue(name, !view.hint.isNullOrBlank())
                    else -> assertTrue(name, (view as TextView).text.isNotBlank())
                }
            }
        }
    }
}
