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
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.root.RootActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.Duration

/** The task screens as a logged-in user reaches them from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
class TaskJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun settle(until: () -> Boolean = { false }) {
        repeat(50) {
            // lets frames run too (ViewPager2 makes its pages on layout)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (until()) return
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The logged-in root screen after its start has loaded the server's data. */
    private fun root(): RootActivity {
        (app as KodeinAware).kodein.instance<String>("basePath")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        return Robolectric.buildActivity(RootActivity::class.java).setup().get().also { settle() }
    }

    private fun taskList(intent: Intent): TaskListActivity =
        Robolectric.buildActivity(TaskListActivity::class.java, intent).setup().get().also { settle() }

    /** The rows of one page (TAG_PROTOCOL_TASK or TAG_TASKS), laid out. */
    private fun TaskListActivity.rows(tag: String): List<View> {
        println("DEBUG pager ${binding.viewPaper.width}x${binding.viewPaper.height} items ${binding.viewPaper.adapter?.itemCount} decor ${window.decorView.width} shown ${binding.viewPaper.isShown} frags ${supportFragmentManager.fragments}")
        val page = (binding.viewPaper.adapter as TaskListActivity.PagerAdapter).getFragment<TaskListActivity.TaskListFragment>(tag)!!
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.titleText) != null }
    }

    private fun TaskListActivity.titles(tag: String) = rows(tag).map { it.findViewById<TextView>(R.id.titleText).text.toString() }

    @Test
    fun theDrawersTaskListShowsTheOpenTasksOnTheirPages() {
        val root = root()
        root.binding.navView.menu.performIdentifierAction(R.id.nav_task, 0)
        val list = taskList(shadowOf(root).nextStartedActivity)

        assertEquals(listOf("Infotafel Parkplatz prüfen", "Wegweiser erneuern"), list.titles(TaskListActivity.PagerAdapter.TAG_PROTOCOL_TASK))
        list.binding.navTasks.performClick()
        settle()
        assertEquals(listOf("Almweg ausmähen"), list.titles(TaskListActivity.PagerAdapter.TAG_TASKS))
    }
}
