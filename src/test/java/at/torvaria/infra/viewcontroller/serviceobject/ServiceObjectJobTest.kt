/*
 * Drives the service-object detail screen under Robolectric against a StubServer that all tests of
 * the class share. Each test first calls loggedIn, which stores the credentials, opens the root
 * screen on its map and waits until objects, mandator and tasks are stored locally. Only then does
 * detail open the screen for an object id and wait for its teaser and first page. Segment buttons
 * are tapped through page, and shown finds the fragment in the pager's current slot by matching
 * the fragment view's parent to that slot. The image test uploads a photo over HTTP before logging
 * in, so the app's load already includes it.
 */
package at.torvaria.infra.viewcontroller.serviceobject

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.controller.WebViewActivity
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.view.map.ServiceObjectMapView
import at.torvaria.infra.viewcontroller.protocol.ProtocolActivity
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.serviceobject.image.ServiceObjectImageFragment
import at.torvaria.infra.viewcontroller.serviceobject.info.ServiceObjectInfoFragment
import at.torvaria.infra.viewcontroller.serviceobject.protocol.ServiceObjectProtocolFragment
import at.torvaria.infra.viewcontroller.serviceobject.sign.ServiceObjectSignFragment
import at.torvaria.infra.viewcontroller.serviceobject.task.ServiceObjectTaskFragment
import at.torvaria.infra.viewcontroller.task.TaskActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.FormBody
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
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/**
 * The service-object detail as the map's popup "Info" opens it for a logged-in user: the teaser and the
 * pages its segment buttons choose (info map, signs from the server's bundle, unsent protocols, images,
 * the object's open tasks); and the info page of an object loaded while no mandator is stored.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
class ServiceObjectJobTest {
    /**
     * One server instance is started before the first test of the class and stopped after the
     * last, and every test reaches it through AppStartTest.server, which uploadImageOf also reads
     * for its base URL.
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
     * These are getters, not cached fields, so each access returns the application Robolectric
     * created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val kodein get() = (app as KodeinAware).kodein

    /** Runs the main looper until [until] holds (a throw counts as not yet), at most ~30 s. */
    private fun settle(until: () -> Boolean) = at.torvaria.infra.settle { runCatching(until).getOrDefault(false) }

    /**
     * Returns only once the object table, the stored mandator and the task table are filled and
     * the map's progress bar is gone, so the detail screen later reads everything locally.
     */
    private fun loggedIn() {
        // The returned value is discarded; the call only makes Kodein resolve this binding before
        // the root activity starts.
        kodein.instance<String>("basePath")
        // commit writes synchronously, so the credentials are stored before the activity built
        // below reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        // the map's load fills the object table (the start shows the map page only if the user was loaded in time)
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get().apply { showMap() }
        // Polls findAll(listOf(-1)) until it returns rows, which ends the wait as soon as the
        // map's load has stored at least one object.
        settle { kodein.instance<ServiceObjectDao>().findAll(listOf(-1)).isNotEmpty() }
        // and the login's mandator and tasks stored, the map's load done
        settle { kodein.instance<ConfigurationDao>().loadMandator() != null && kodein.instance<ContwiseTaskDao>().findAll().isNotEmpty() &&
            root.mapFragment.binding.progressBar.visibility == View.GONE }
    }

    /** As the map's object popup "Info" starts it. */
    private fun detail(id: Int): ServiceObjectActivity {
        // Passes the object id under the ServiceObjectId extra, the same key the task detail's
        // teaser puts on the intent it starts.
        val detail = Robolectric.buildActivity(ServiceObjectActivity::class.java,
            Intent(app, ServiceObjectActivity::class.java).putExtra("ServiceObjectId", id)).setup().get()
        // the object shown in the teaser and its first page made
        settle { detail.findViewById<TextView>(R.id.serviceObjectText).text.isNotEmpty() && shown(detail).view != null }
        return detail
    }

    /** Taps a segment button and returns the page the pager then shows, once [until] holds for it. */
    private fun page(detail: ServiceObjectActivity, button: Int, until: (View) -> Boolean = { true }): Fragment {
        // The click only switches the pager; the new page's view appears on a later frame, so
        // until is retried, and a throw from requireView counts as not yet.
        detail.findViewById<View>(button).performClick()
        settle { until(shown(detail).requireView()) }
        // Looked up again after the wait, because running the looper can change which fragment
        // sits in the current slot.
        return shown(detail)
    }

    /** The page in the pager's current slot. */
    private fun shown(detail: ServiceObjectActivity): Fragment {
        val pager = detail.findViewById<ViewPager2>(R.id.viewPaper)
        // ViewPager2 keeps its pages in a RecyclerView that is its first child; the holder at
        // currentItem is the slot on screen, and the !! throws while that slot is not laid out
        // yet.
        val slot = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        // Fragments of off-screen slots stay in the manager too, so the match is by the view's
        // parent; single throws on zero or several matches, which settle treats as not ready.
        return detail.supportFragmentManager.fragments.single { it.view?.parent == slot }
    }

    /**
     * Lists every view in the tree, the view itself first and then each child's subtree in order,
     * so repeated ids such as one title per row can be counted or filtered, which findViewById
     * cannot do.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Returns the first view with the id in that order; a missing id makes first throw
     * NoSuchElementException, and because the cast to T is unchecked, a wrong type fails only
     * where the caller uses the result.
     */
    private fun <T : View> View.find(id: Int): T = all().first { it.id == id } as T

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE buttons both read as hidden.
     */
    private fun visible(detail: ServiceObjectActivity, button: Int) = detail.findViewById<View>(button).visibility == View.VISIBLE

    @Test
    fun aSignpostShowsItsMapSignsUnsentProtocolsAndOpenTasks() {
        loggedIn()
        val protocols = kodein.instance<ProtocolRepository>()
        // Saved before the detail opens, so the protocol page lists it on its first load; the
        // later asserts find it again by the new-workflow status.
        protocols.saveOrUpdateProtocol(Protocol("ok", title = "Tafel lose",
            serviceObject = kodein.instance<ServiceObjectDao>().findById(101)))

        val detail = detail(101)
        assertEquals("Wegweiser Almhütte / WW-12", detail.findViewById<TextView>(R.id.serviceObjectText).text.toString())
        assertEquals("Standort an der Weggabelung", detail.findViewById<TextView>(R.id.serviceObjectDescription).text.toString())
        // The order is info, sign, protocols, images, tasks; for this object only the images
        // button is hidden.
        assertEquals(listOf(true, true, true, false, true),
            listOf(R.id.nav_info, R.id.nav_sign, R.id.nav_protocol_list, R.id.nav_images, R.id.nav_task_list).map { visible(detail, it) })

        // info: the description and a map around the object, zoomed by the buttons
        val info = shown(detail) as ServiceObjectInfoFragment
        assertEquals("Standort an der Weggabelung", info.requireView().findViewById<TextView>(R.id.tv_description).text.toString())
        var zoom = 0.0
        info.requireView().findViewById<View>(R.id.imageView_zoom_plus).performClick()
        // zoom is read right after this call, so the assert needs the callback to run
        // synchronously; 19.0 is the camera zoom after the single tap on the plus button.
        info.requireView().findViewById<ServiceObjectMapView>(R.id.mapView).getMapAsync { zoom = it.cameraPosition.zoom }
        assertEquals(19.0, zoom, 0.0)

        // signs: the page evaluates the server's bundle, then renders the signs with the pictograms
        val sign = page(detail, R.id.nav_sign) as ServiceObjectSignFragment
        // The shadow records the last URL the sign page's WebView loaded and the last script it
        // evaluated.
        val web = shadowOf(sign.binding.webView as WebView)
        assertEquals("file:android_asset/service_object_signs.html", web.lastLoadedUrl)
        // Robolectric's WebView never finishes loading a page itself, so onPageFinished is called
        // by hand to start the page's script steps.
        web.webViewClient.onPageFinished(sign.binding.webView, web.lastLoadedUrl)
        // The bundle is fetched from the server before the script runs, so its evaluation is
        // awaited.
        settle { web.lastEvaluatedJavascript != null }
        assertTrue(web.lastEvaluatedJavascript.contains("function renderSigns"))
        // The render call is issued as a javascript: URL, so it shows up as lastLoadedUrl; its
        // first sign carries the pictogram and text checked here, and the pictogram image travels
        // under encodedImage.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("javascript:renderSigns([{\"pictogram\":\"wanderweg\",\"text\":\"Almhütte 1 h 15 min\"}"))
        assertTrue(web.lastLoadedUrl.contains("encodedImage"))

        // protocols: the unsent one, edited, created and deleted after confirming
        val protocolPage = page(detail, R.id.nav_protocol_list) { it.all().any { v -> v.id == R.id.linkedServiceObjectTxt } } as ServiceObjectProtocolFragment
        val row = protocolPage.requireView()
        assertEquals("Wegweiser Almhütte / WW-12", row.find<TextView>(R.id.linkedServiceObjectTxt).text.toString())
        row.find<View>(R.id.editBtn).performClick()
        // nextStartedActivity removes the intent it returns, so each later call sees only the next
        // start.
        var started = shadowOf(detail).nextStartedActivity
        assertEquals(ProtocolActivity::class.java.name, started.component!!.className)
        // The protocol's id is read back from the repository because it is assigned only when the
        // protocol is saved.
        assertEquals(protocols.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW).single().id, started.getIntExtra("ProtocolId", -1))
        row.find<View>(R.id.button_create).performClick()
        started = shadowOf(detail).nextStartedActivity
        assertEquals(ProtocolActivity::class.java.name, started.component!!.className)
        assertEquals(101, started.getIntExtra("ServiceObjectId", -1))
        // Checking the row's box selects the protocol; the delete button then asks for
        // confirmation, and only the dialog's positive button removes it.
        row.find<android.widget.CheckBox>(R.id.protocolSelectedChkBox)!!.isChecked = true
        row.find<View>(R.id.button_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion and the empty view's switch both follow the dialog click, so they are awaited
        // together; settle returns without failing on timeout, so the asserts below check them
        // again.
        settle { protocols.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW).isEmpty() && row.findViewById<View>(R.id.card_emptyview).visibility == View.VISIBLE }
        assertTrue(protocols.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW).isEmpty())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.card_emptyview).visibility)

        // tasks: only the open one on this object (the finished one is left out); its info opens it
        val tasks = page(detail, R.id.nav_task_list) { it.all().any { v -> v.id == R.id.titleText } } as ServiceObjectTaskFragment
        // Collects every title on the page, so any second row, such as the finished task's, would
        // lengthen the list and fail.
        assertEquals(listOf("Wegweiser erneuern"),
            tasks.requireView().all().filter { it.id == R.id.titleText }.map { (it as TextView).text.toString() })
        tasks.requireView().find<View>(R.id.infoBtn).performClick()
        started = shadowOf(detail).nextStartedActivity
        assertEquals(TaskActivity::class.java.name, started.component!!.className)
        // TaskId travels as a Serializable Int, so it is read with getSerializableExtra and looked
        // up in the DAO to compare the task by name.
        assertEquals("Wegweiser erneuern", kodein.instance<ContwiseTaskDao>().findByIds(listOf(started.getSerializableExtra("TaskId") as Int)).single().name)
    }

    @Test
    fun aWayWithImagesAndNoSignsShowsEachPageUnderItsButton() {
        // Uploaded before loggedIn, so the data fetched by the login and the map load already
        // includes the photo.
        uploadImageOf(103)
        loggedIn()
        val detail = detail(103)
        // For this object the sign button is hidden and the images button shown, the reverse of
        // object 101.
        assertEquals(listOf(true, false, true, true, true),
            listOf(R.id.nav_info, R.id.nav_sign, R.id.nav_protocol_list, R.id.nav_images, R.id.nav_task_list).map { visible(detail, it) })

        // With the sign page hidden, button positions no longer equal pager indices, so each tap
        // here checks that it lands on its own page.
        assertTrue(page(detail, R.id.nav_protocol_list) is ServiceObjectProtocolFragment)
        val images = page(detail, R.id.nav_images) { it.all().any { v -> v.id == R.id.sdv_image } } as ServiceObjectImageFragment
        // one row for the one picture (Fresco's fetch never completes under Robolectric, so the
        // full-size viewer, whose loader waits for it on the main thread, is left untested)
        assertEquals(1, images.requireView().all().count { it.id == R.id.sdv_image })

        // the way's task is a web task: its info opens the edit page
        val tasks = page(detail, R.id.nav_task_list) { it.all().any { v -> v.id == R.id.infoBtn } } as ServiceObjectTaskFragment
        tasks.requireView().find<View>(R.id.infoBtn).performClick()
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        // The web task's edit address carries 202, the id the server uses for this task.
        assertTrue(started.getStringExtra("HtmlContent")!!.contains("task/edit/202"))
        // Going back to info after later pages checks the button-to-page mapping in the other
        // direction.
        assertTrue(page(detail, R.id.nav_info) is ServiceObjectInfoFragment)

        // an object without tasks says so on that page
        val none = page(detail(102), R.id.nav_task_list).requireView().find<TextView>(R.id.emptyview_text)
        assertEquals(listOf(true, app.getString(R.string.noTasksAvailable)), listOf(none.isShown, none.text.toString()))
    }

    @Test
    fun anObjectLoadedWithoutAStoredMandatorShowsItsInfoPage() {
        loggedIn()
        // the objects are stored, the mandator is not (its load failed or was cleared)
        kodein.instance<ConfigurationDao>().deleteConfiguration(ConfigurationDao.MANDATOR_KEY)
        val detail = detail(101)
        // The cast throws ClassCastException if any page other than info comes first.
        val info = shown(detail) as ServiceObjectInfoFragment
        assertEquals("Standort an der Weggabelung", info.requireView().findViewById<TextView>(R.id.tv_description).text.toString())
    }

    /** Another user's protocol with a photo of the object, as the server receives it from the app. */
    private fun uploadImageOf(objectId: Int) {
        val http = OkHttpClient()
        val base = AppStartTest.server.baseUrl()
        // The login reply is a JSON object with the token under jwt; body!! throws if the response
        // has no body.
        val jwt = JsonParser.parseString(http.newCall(Request.Builder().url(base + "web/internal/login/user")
            .post("""{"username":"bernd","password":"Bergweg#7"}""".toRequestBody("application/json".toMediaType())).build())
            .execute().body!!.string()).asJsonObject["jwt"].asString
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT)
        // The upload replies with a JSON array whose first element describes the new medium,
        // including the id used below.
        val medium = JsonParser.parseString(http.newCall(Request.Builder().url(base + "api/MediumEdit.action").header("Authorization", "Bearer $jwt")
            .post(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("apiKey", "mk-7-3f9a2c").addFormDataPart("editApiKey", "ek-7-b41d88").addFormDataPart("mediumId", "0")
                .addFormDataPart("file", "weg.png", png.toRequestBody("image/png".toMediaType())).build()).build())
            .execute().body!!.string()).asJsonArray[0].asJsonObject
        // The protocol goes out as a JSON array in a form field; selectedLinkedId names the object
        // and mediumIds the upload, and use closes the response after its status is checked to be
        // 200.
        http.newCall(Request.Builder().url(base + "trackmanagement/api/ProtocolEdit.action").header("Authorization", "Bearer $jwt")
            .post(FormBody.Builder().add("apiKey", "mk-7-3f9a2c").add("editApiKey", "ek-7-b41d88")
                .add("json", """[{"created":1718000000000,"selectedLinkedId":$objectId,"mediumIds":[${medium["id"]}],"finishTaskIds":[]}]""").build()).build())
            .execute().use { assertEquals(200, it.code) }
    }
}
