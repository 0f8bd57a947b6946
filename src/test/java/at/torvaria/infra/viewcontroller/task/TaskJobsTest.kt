/*
 * Runs the task list and task detail screens in Robolectric, signed in and fed by the test server
 * that the class starts once and stops after all tests. Each test calls `root()` first: it stores
 * credentials in the default preferences, builds `RootActivity` and waits until its start has
 * loaded the server's data into the app's Kodein-held repositories. The list helpers then reach a
 * pager page by tag, force a fixed-size layout on its `RecyclerView` and read row texts. `settle`
 * is the only waiting step, so every check on asynchronously loaded content is preceded by one.
 * Started screens are checked through the intents that Robolectric queues.
 */
package at.torvaria.infra.viewcontroller.task

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.startsLoginLoaded
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.task.ContwiseTask
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.dao.model.task.TaskSearch
import at.torvaria.infra.repository.TaskmanagementRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import com.google.android.material.chip.Chip
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

/** The task screens as a logged-in user reaches them from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
class TaskJobsTest {
    /**
     * Class-level hooks, so one server instance serves every test, published through
     * `AppStartTest.server` where the app and the URL checks read it.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    /**
     * A getter, so the application is fetched again on each use rather than captured before
     * Robolectric has set it up.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Lets the app work until [until] holds (at most 30 s, for loaded machines). */
    private fun settle(until: () -> Boolean) {
        // At most 300 rounds, each sleeping 100 ms in real time, which is where the 30 s bound
        // comes from.
        repeat(300) {
            // lets frames run too (ViewPager2 makes its pages on layout)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The condition is checked right after each idle, so a condition that already holds
            // costs one 20 ms step and no real sleep.
            if (until()) return
            // Real time passes here so work on background threads (such as network loads) can
            // finish and post back to the main looper.
            Thread.sleep(100)
        }
        // When the time runs out, the method neither throws nor reports, so the assertion that
        // follows is what fails and shows the difference.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The logged-in root screen after its start has loaded the server's data. */
    private fun root(): RootActivity {
        (app as KodeinAware).kodein.instance<String>("basePath")
        // `commit()` writes synchronously, so the credentials are stored before `RootActivity` is
        // built and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        // `setup()` drives the activity through create, start and resume. The settle then waits
        // until `startsLoginLoaded()` reports true, so tests can rely on the server's data being
        // in the repositories.
        return Robolectric.buildActivity(RootActivity::class.java).setup().get().also { settle { startsLoginLoaded() } }
    }

    /**
     * `runCatching` treats the exceptions `page` throws while the fragment or its view does not
     * exist yet as "not loaded". The list counts as ready once the protocol-task page shows a row.
     */
    private fun taskList(intent: Intent): TaskListActivity =
        Robolectric.buildActivity(TaskListActivity::class.java, intent).setup().get().also { list ->
            settle { runCatching { list.rows(protocolTasks).isNotEmpty() }.getOrDefault(false) }
        }

    /**
     * Tags the pager adapter files its fragments under; `page` looks the fragments up by these.
     */
    private val protocolTasks = TaskListActivity.PagerAdapter.TAG_PROTOCOL_TASK
    private val otherTasks = TaskListActivity.PagerAdapter.TAG_TASKS

    /**
     * Throws if no fragment is registered under the tag (the `!!`) or if its view has not been
     * created yet (`requireView`).
     */
    private fun TaskListActivity.page(tag: String) =
        (binding.viewPaper.adapter as TaskListActivity.PagerAdapter).getFragment<TaskListActivity.TaskListFragment>(tag)!!.requireView()

    /** The task rows of one page, laid out. */
    private fun TaskListActivity.rows(tag: String): List<View> {
        // Each call re-measures and re-lays the list, so the returned rows reflect the adapter's
        // current data, for example after a search.
        val list = page(tag).findViewById<RecyclerView>(R.id.recyclerView)
        // A fixed 1080 × 4000 px size makes the `RecyclerView` create child views for as many rows
        // as fit in that height. Rows beyond it are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Only children that hold a `titleText` view count as task rows, so any other item view in
        // the list is dropped.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.titleText) != null }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun TaskListActivity.titles(tag: String) = rows(tag).map { it.text(R.id.titleText) }

    /**
     * `single` throws when no row or more than one row carries the title, which doubles as a
     * uniqueness check.
     */
    private fun TaskListActivity.row(tag: String, title: String) = rows(tag).single { it.text(R.id.titleText) == title }

    private fun taskListFromDrawer(root: RootActivity): TaskListActivity {
        // Runs the drawer item's action as a tap would, which makes `RootActivity` request the
        // task list.
        root.binding.navView.menu.performIdentifierAction(R.id.nav_task, 0)
        // `nextStartedActivity` takes the intent from the shadow's queue. The task list is then
        // built from that exact intent, so its extras are the ones the drawer sent.
        return taskList(shadowOf(root).nextStartedActivity)
    }

    /** Local ids as the app stores them, by task name. */
    private fun localIds(vararg names: String): List<Int> {
        // A default `TaskSearch` is used so the lookup covers the stored tasks without extra
        // criteria.
        val all = (app as KodeinAware).kodein.instance<TaskmanagementRepository>().findTasksBySearch(TaskSearch())
        // The ids come back in the order the names are given. `single` fails if a name is missing
        // or stored twice.
        return names.map { name -> all.single { it.name == name }.id }
    }

    @Test
    fun theDrawersTaskListShowsTheOpenTasksOnTheirPagesAndFiltersThem() {
        val list = taskListFromDrawer(root())

        // newest first, the finished task left out
        assertEquals(listOf("Infotafel Parkplatz prüfen", "Wegweiser erneuern"), list.titles(protocolTasks))
        // Switches the segment to the other-tasks page, whose fragment may only now create its
        // list, hence the settle below.
        list.binding.navTasks.performClick()
        settle { runCatching { list.rows(otherTasks).isNotEmpty() }.getOrDefault(false) }
        assertEquals(listOf("Almweg ausmähen"), list.titles(otherTasks))
        // second of two agents, in whole numbers
        val mowing = list.row(otherTasks, "Almweg ausmähen")
        assertEquals(listOf("2 / 2", "2"), listOf(mowing.text(R.id.progressTxt), mowing.text(R.id.workProtocolTitle)))
        // as the page itself lays the list out (its buttons hidden), the row keeps its room
        val rows = list.page(otherTasks).findViewById<View>(R.id.recyclerView).apply { requestLayout() }
        settle { !rows.isLayoutRequested }
        assertTrue(!rows.isLayoutRequested && mowing.isShown && mowing.height > 0)

        // `true` submits the query, so the filter applies without waiting for typing.
        list.binding.searchView.setQuery("wegweiser", true)
        // Waits until the filter has reduced the protocol page from two rows to one.
        settle { list.titles(protocolTasks).size == 1 }
        assertEquals(listOf("Wegweiser erneuern"), list.titles(protocolTasks))
        // after a search the empty page keeps its segment
        assertEquals(View.VISIBLE, list.binding.navTasks.visibility)
        // Clears the search, so the "my tasks" check below starts from the unfiltered list of two.
        list.binding.searchView.setQuery("", true)

        // "my tasks": those Anna Berger created, shown as a chip that takes the filter back
        list.binding.searchViewImageButtonGear.performClick()
        // The gear button opens a dialog, and the latest dialog Robolectric tracked is that one.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.checkbox_myTask).performClick()
        // Waits for both effects of the checkbox: the chip appearing and the list shrinking to one
        // row.
        settle { list.binding.searchViewChipGroup.childCount > 0 && list.titles(protocolTasks).size == 1 }
        val chip = list.binding.searchViewChipGroup.getChildAt(0) as Chip
        assertEquals(app.getString(R.string.myTasks), chip.text)
        assertEquals(listOf("Wegweiser erneuern"), list.titles(protocolTasks))
        // Closing the chip must drop the filter again: the chip group empties and both protocol
        // tasks return.
        chip.performCloseIconClick()
        settle { list.titles(protocolTasks).size == 2 }
        assertEquals(0, list.binding.searchViewChipGroup.childCount)
        assertEquals(2, list.titles(protocolTasks).size)
    }

    @Test
    fun theShownPageKeepsItsTasksAndTypeWhenTheScreenIsRecreated() {
        val root = root()
        root.binding.navView.menu.performIdentifierAction(R.id.nav_task, 0)
        // The controller is kept, unlike in `taskList`, because `recreate()` is called on it.
        val controller = Robolectric.buildActivity(TaskListActivity::class.java, shadowOf(root).nextStartedActivity).setup()
        controller.get().binding.navTasks.performClick()
        settle { runCatching { controller.get().rows(otherTasks).isNotEmpty() }.getOrDefault(false) }

        // as on a rotation: the pager shows the pages it restored
        val list = controller.recreate().get()
        // After `recreate()` a new activity instance holds the restored pager, so its pages are
        // read afresh.
        settle { runCatching { list.rows(otherTasks).isNotEmpty() }.getOrDefault(false) }
        assertEquals(listOf("Almweg ausmähen"), list.titles(otherTasks))
        // On the other-tasks page the button group stays hidden after recreation as well.
        assertEquals(View.GONE, list.page(otherTasks).findViewById<View>(R.id.taskListButtonGroup).visibility)
    }

    @Test
    fun aRowsButtonsOpenTheDetailTheWebPageAndTheProtocolEditor() {
        val list = taskListFromDrawer(root())
        val sign = list.row(protocolTasks, "Wegweiser erneuern")

        sign.findViewById<View>(R.id.infoBtn).performClick()
        // Each `nextStartedActivity` call consumes one queued intent, so every click below is read
        // right after it happens.
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(TaskActivity::class.java.name, detail.component!!.className)
        // The detail receives the app's local id, not the server id, hence the lookup through
        // `localIds`.
        assertEquals(localIds("Wegweiser erneuern").single(), detail.getSerializableExtra("TaskId"))

        // "finish" hands the selected protocol tasks to the protocol editor
        sign.findViewById<View>(R.id.taskSelectedChkBox).performClick()
        // The selection made by the checkbox above is what "finish" hands on. The extra must hold
        // exactly that one local id.
        list.page(protocolTasks).findViewById<View>(R.id.button_finish).performClick()
        val finish = shadowOf(list).nextStartedActivity
        assertEquals(ProtocolActivity::class.java.name, finish.component!!.className)
        assertEquals(localIds("Wegweiser erneuern"), finish.getIntegerArrayListExtra("TaskIds"))

        // task templates are off for this mandator: "create" opens the editor for a new task
        list.page(protocolTasks).findViewById<View>(R.id.button_create).performClick()
        val create = shadowOf(list).nextStartedActivity
        // One list compares target, action and flag, so a failure shows all three. `false` as the
        // default makes a missing "NewTask" extra fail.
        assertEquals(listOf(ProtocolActivity::class.java.name, "ActionNearLocation", true),
            listOf(create.component!!.className, create.action, create.getBooleanExtra("NewTask", false)))

        // another task's info opens its web edit page
        list.binding.navTasks.performClick()
        settle { runCatching { list.rows(otherTasks).isNotEmpty() }.getOrDefault(false) }
        list.row(otherTasks, "Almweg ausmähen").findViewById<View>(R.id.infoBtn).performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, edit.component!!.className)
        val url = edit.getStringExtra("HtmlContent")!!
        // The URL is the assertion message, so a failure prints it. The path must carry server
        // task id 202 and the query must contain the given `apiKey` parameter.
        assertTrue(url, url.startsWith(AppStartTest.server.baseUrl() + "web/taskmanagement/task/edit/202?jwt=") && url.contains("apiKey=mk-7-3f9a2c"))
    }

    @Test
    fun aMapClusterAndAnObjectListTheirTasks() {
        // Set before `root()`, so the mandator data loaded at start already has task templates on.
        AppStartTest.server.setMandatorFlag("taskTemplatesEnabled", true)
        root()

        // a map task cluster passes the local ids of its tasks, read from the features the start loaded
        val loaded = (app as KodeinAware).kodein.instance<TaskmanagementRepository>().tasksData.value!!.data!!
        // Local ids are derived the same way the map does it, by wrapping each loaded feature in a
        // `ContwiseTask`. One protocol task is left out, so only "Wegweiser erneuern" may show.
        val clusterIds = loaded.filter { it.name != "Infotafel Parkplatz prüfen" }.map { ContwiseTask(feature = it.feature).localId }
        // A list opened with "TaskIds" shows only those tasks, yet the other-tasks segment stays
        // visible.
        val cluster = taskList(Intent(app, TaskListActivity::class.java).putIntegerArrayListExtra("TaskIds", ArrayList(clusterIds)))
        assertEquals(listOf("Wegweiser erneuern"), cluster.titles(protocolTasks))
        assertEquals(View.VISIBLE, cluster.binding.navTasks.visibility)

        // an object: its tasks only; without other tasks their segment is hidden
        val forObject = taskList(Intent(app, TaskListActivity::class.java).putExtra("ServiceObjectId", 101))
        assertEquals(listOf("Wegweiser erneuern"), forObject.titles(protocolTasks))
        // With no other tasks for this object, the segment is hidden rather than shown empty.
        assertEquals(View.GONE, forObject.binding.navTasks.visibility)
        // with task templates "create" opens the web form for a task on this object
        forObject.page(protocolTasks).findViewById<View>(R.id.button_create).performClick()
        val form = shadowOf(forObject).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, form.component!!.className)
        val url = form.getStringExtra("HtmlContent")!!
        // The trailing `&` makes the check match the value 101 exactly, followed by a further
        // parameter, rather than a longer number.
        assertTrue(url, url.startsWith(AppStartTest.server.baseUrl() + "web/taskmanagement/task/new?jwt=") && url.contains("serviceObjectId=101&"))
    }

    @Test
    fun theTaskDetailShowsTheTaskAndItsObject() {
        root()
        val id = localIds("Wegweiser erneuern").single()
        // The detail is built directly with the local id, as the list's info button would send it.
        val detail = Robolectric.buildActivity(TaskActivity::class.java,
            Intent(app, TaskActivity::class.java).putExtra("TaskId", id)).setup().get()
        // `poiName` is nullable, so `== true` keeps the condition false until the object teaser
        // has loaded.
        settle { detail.binding.containerTask.tvName.text.isNotEmpty() && detail.binding.containerTask.serviceObjectTheaserView.poiName?.isNotEmpty() == true }
        val content = detail.binding.containerTask
        assertEquals(listOf("Wegweiser erneuern", "Tafel zur Almhütte ist verwittert", "Offen", "Erstellt am 02.05.2024", "30.06.2024"),
            listOf(content.tvName, content.tvDescription, content.tvStatus, content.tvCreatedAt, content.tvTodoUntil).map { it.text.toString() })
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(content.cvTodoUntil.visibility, content.cvComment.visibility))
        // The style arrives through a callback, so it is stored in a local that `onMap` reads
        // later.
        var style: Style? = null
        content.mapView.getMapAndStyleAsync { _, s -> style = s }
        // Yields `null` until the style and its "tasks" source exist. Otherwise it yields the
        // numeric "id" property of each feature on the map.
        val onMap = { (style?.getSource("tasks") as? GeoJsonSource)?.featureCollection?.features()?.map { it.getNumberProperty("id").toInt() } }
        // Waits until the map shows exactly the task's feature, 201, and nothing else.
        settle { onMap() == listOf(201) }
        assertEquals(listOf(201), onMap())

        val teaser = content.serviceObjectTheaserView
        assertTrue(teaser.poiName!!.isNotEmpty())
        // the teaser's toolbar row shows, its search row (the protocol editor's) does not
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.linearLayout_toolbar, R.id.linearLayout_search).map { teaser.findViewById<View>(it).visibility })
        teaser.findViewById<View>(R.id.imageButtom_info).performClick()
        val info = shadowOf(detail).nextStartedActivity
        // `-1` as the default makes a missing "ServiceObjectId" extra fail instead of passing
        // silently.
        assertEquals(listOf(ServiceObjectActivity::class.java.name, 101), listOf(info.component!!.className, info.getIntExtra("ServiceObjectId", -1)))

        detail.binding.finishTaskBtn.performClick()
        val finish = shadowOf(detail).nextStartedActivity
        assertEquals(ProtocolActivity::class.java.name, finish.component!!.className)
        assertEquals(listOf(id), finish.getIntegerArrayListExtra("TaskIds"))

        // the todo-until date only where the task's settings show it
        val dao = (app as KodeinAware).kodein.instance<ContwiseTaskDao>()
        // Changes the stored task's settings JSON in place and saves it, so a new detail screen
        // reads the changed setting.
        dao.saveOrUpdate(dao.findByIds(listOf(id)).single().apply {
            // Adds or overwrites "showToDoUntil" inside the feature's "settings" object.
            feature.getProperty("settings").asJsonObject.addProperty("showToDoUntil", false)
        })
        // Checked right after `setup()` with no settle, so the visibility is decided while the
        // screen is created.
        val hidden = Robolectric.buildActivity(TaskActivity::class.java, Intent(app, TaskActivity::class.java).putExtra("TaskId", id)).setup().get()
        assertEquals(View.GONE, hidden.binding.containerTask.cvTodoUntil.visibility)
    }
}
