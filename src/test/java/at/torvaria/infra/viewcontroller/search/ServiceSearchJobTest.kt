/*
 * Drives the object search screen under Robolectric with data from the server. The search helper
 * logs a stored user in through the root screen and shows the map, whose load fills the object
 * table. It then waits for the user, the stored mandator and the end of the map's progress before
 * building the search activity from the caller's intent. An intent with an action starts a search
 * at once, and the helper waits for its result. Results are read back from the recycler's view
 * tree as one string per row, so assertions compare texts, order and counts.
 */
package at.torvaria.infra.viewcontroller.search

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.component.EmptyInfoView
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.serviceobject.ServiceObjectActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import com.google.android.material.chip.Chip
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
import stubserver.StubServer

/**
 * The object search as the map's search button (near its location), a map cluster and the protocol screen
 * start it for a logged-in user: words, the near filter and its chip, sorting, the count, the empty texts,
 * a row's info and "+".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class, qualifiers = "w360dp-h1600dp")
class ServiceSearchJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val kodein get() = (app as KodeinAware).kodein

    /** Runs the main looper until [until] holds (a throw counts as not yet), at most ~30 s. */
    private fun settle(until: () -> Boolean) = at.torvaria.infra.settle { runCatching(until).getOrDefault(false) }

    private fun search(intent: Intent): ServiceSearchActivity {
        kodein.instance<String>("basePath")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        // the map's load fills the object table (the start shows the map page only if the user was loaded in time)
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get().apply { showMap() }
        // Waiting for a non-empty table means the map's load has stored objects before the search
        // reads them.
        settle { kodein.instance<ServiceObjectDao>().findAll(listOf(-1)).isNotEmpty() }
        // and the login the search reads: the user (layer names) and the stored mandator (icons), the map's load done
        settle { kodein.instance<UserRepository>().authenticatedUser.value?.data != null && kodein.instance<ConfigurationDao>().loadMandator() != null &&
            root.mapFragment.binding.progressBar.visibility == View.GONE }
        // setClass keeps the caller's action and extras but targets the search screen, so intents
        // shaped like the map's, a cluster's or the protocol screen's can be passed.
        val search = Robolectric.buildActivity(ServiceSearchActivity::class.java, intent.setClass(app, ServiceSearchActivity::class.java)).setup().get()
        // a search the intent starts has shown its result
        if (intent.action != null) settle { search.viewModel.serviceObjects.value != null }
        return search
    }

    /**
     * Flattens a view and all its descendants depth-first, parent before children, which keeps
     * each row's texts in layout order.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /** Each row's title, then its other lines. */
    private fun rows(search: Activity) = search.findViewById<View>(R.id.recyclerView).all()
        .filter { it.id == R.id.serviceObjectLayout }
        .map { row -> row.all().filter { it is TextView && it.id != View.NO_ID && it.visibility == View.VISIBLE }.joinToString(" | ") { (it as TextView).text } }

    private fun text(search: Activity, id: Int) = search.findViewById<TextView>(id).text.toString()

    private fun at(lat: Double, lng: Double) = Location("fused").apply { latitude = lat; longitude = lng }

    @Test
    fun nearTheMapsLocationObjectsAreListedByDistanceAndWithoutItByName() {
        // the map's search button, with the map's last location at the rest area
        val search = search(Intent("ActionNearLocation").putExtra("Location", at(47.2655, 11.4012)))
        // The near filter shows as the chip group's first chip.
        val chip = search.findViewById<ViewGroup>(R.id.searchView_chipGroup).getChildAt(0) as Chip
        assertEquals("In der Nähe", chip.text)
        // within 500 m: the rest area, the signpost and the way starting there, the cycle way whose box reaches in
        val near = rows(search)
        assertEquals("Rastplatz Seeblick | RP-3\nWanderwege | 0 m entfernt", near.first())
        // Each distance is parsed from the end of its row. The list equals its sorted copy only if
        // the rows run from nearest to farthest.
        val distances = near.map { it.substringAfterLast("| ").removeSuffix(" m entfernt").toInt() }
        assertEquals(distances.sorted(), distances)
        assertEquals(4, near.size)
        assertEquals("4 Ergebnisse", text(search, R.id.searchView_textView_count_hint))

        // every word must match name, number or description
        search.findViewById<SearchView>(R.id.searchView).setQuery("alm hütte", true)
        // The query is submitted at once, and the two rows that hold both words are awaited.
        settle { rows(search).size == 2 }
        assertEquals(listOf("Wegweiser Almhütte", "Almweg"), rows(search).map { it.substringBefore(" |") })

        // closing the chip drops the near filter: all matches by name, no distances
        chip.performCloseIconClick()
        // The test waits on both the count and the missing distance suffix, because the earlier
        // near rows also numbered two.
        settle { rows(search).size == 2 && rows(search).none { it.endsWith(" m entfernt") } }
        assertEquals(0, search.findViewById<ViewGroup>(R.id.searchView_chipGroup).childCount)
        // Without the near filter, rows are sorted by name and show number and description lines
        // instead of a distance.
        assertEquals(listOf("Almweg | 12\nForststraße zur Almhütte\nWanderwege", "Wegweiser Almhütte | WW-12\nStandort an der Weggabelung\nWanderwege"),
            rows(search))
        search.findViewById<SearchView>(R.id.searchView).setQuery("seeblick hütte", true)
        // No object matches both words, so the empty view shows its no-results text.
        settle { search.findViewById<View>(R.id.emptyInfoView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.emptyInfoView).visibility)
        assertEquals("Keine Ergebnisse gefunden.", search.findViewById<EmptyInfoView>(R.id.emptyInfoView).text)
    }

    @Test
    fun aClusterListsItsObjectsByNameAndARowsInfoOpensTheDetail() {
        val location = at(47.27, 11.395)
        // A search action with cluster ids lists exactly those objects.
        val search = search(Intent(Intent.ACTION_SEARCH).putIntegerArrayListExtra("ServiceObjectIdsFromCluster", arrayListOf(101, 102, 103))
            .putExtra("Location", location))
        assertEquals(listOf("Almweg", "Rastplatz Seeblick", "Wegweiser Almhütte"), rows(search).map { it.substringBefore(" |") })
        assertEquals("3 Ergebnisse", text(search, R.id.searchView_textView_count_hint))

        // Index 1 picks the second row's info button. In the name order above that is the rest
        // area, whose id 102 the detail must receive.
        search.findViewById<View>(R.id.recyclerView).all().filter { it.id == R.id.imageButtom_info }[1].performClick()
        val started = shadowOf(search).nextStartedActivity
        assertEquals(ServiceObjectActivity::class.java.name, started.component!!.className)
        assertEquals(102, started.getIntExtra("ServiceObjectId", -1))
        // The search's location is passed on to the detail screen unchanged.
        assertEquals(location.latitude, started.getParcelableExtra<Location>("Location")!!.latitude, 0.0)
    }

    @Test
    fun fromTheProtocolScreenThePlusHandsTheObjectBack() {
        // the protocol screen's teaser search, for a result; the near list without a location stays empty
        val search = search(Intent("ActionNearLocation").putExtra("FromProtocol", true))
        // Opened from the protocol screen, the search hides its button group.
        assertEquals(View.GONE, search.findViewById<View>(R.id.groupbutton).visibility)
        // A near search without a Location extra gives no rows and no count.
        assertTrue(rows(search).isEmpty())
        assertEquals(View.GONE, search.findViewById<View>(R.id.searchView_textView_count_hint).visibility)

        search.findViewById<SearchView>(R.id.searchView).setQuery("rastplatz", true)
        settle { rows(search).size == 1 }
        // The add button of the single remaining row.
        search.findViewById<View>(R.id.recyclerView).all().single { it.id == R.id.imageButton_imageButtom_add }.performClick()
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // Add finishes the search with RESULT_OK and hands back the rest area's id, 102, under the
        // search's result key.
        assertEquals(102, shadowOf(search).resultIntent.getIntExtra(ServiceSearchActivity.IntentParameter.SERVICE_OBJECT_ID, -1))
    }

    @Test
    fun anEmptySearchShowsTheHintAndNoRows() {
        // An intent without an action starts no search, so the helper returns without waiting for
        // a result.
        val search = search(Intent())
        // Submitting with no words and no filter hides the count and shows the prompt text instead
        // of rows.
        search.findViewById<View>(R.id.searchView_imageButton_search).performClick()
        settle { search.findViewById<View>(R.id.searchView_textView_count_hint).visibility == View.GONE }
        assertTrue(rows(search).isEmpty())
        assertEquals("Suchbegriff eingeben oder Filter wählen", search.findViewById<EmptyInfoView>(R.id.emptyInfoView).text)
        assertEquals(View.GONE, search.findViewById<View>(R.id.searchView_textView_count_hint).visibility)
    }
}
