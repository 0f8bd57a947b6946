/*
 * Drives the protocol editor end to end under Robolectric, against a StubServer started on a free
 * port. The test logs in through stored preferences, opens the editor from the map, fills and
 * saves it, reopens it to tick a task, and deletes it. Repositories and DAOs come from the
 * application's Kodein container, so the test reads the same stores the screens write to. Steps
 * that hand work to background code are followed by settle with the condition the next step needs.
 * Activities the screens start are rebuilt from the intents their shadows recorded. The single
 * test depends on its order: the protocol saved in the first half is the one reopened, changed and
 * deleted.
 */
package at.torvaria.infra.viewcontroller.protocol

import at.torvaria.infra.pick
import at.torvaria.infra.settle
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.media.ExifInterface
import android.Manifest
import android.content.ContentValues
import android.provider.MediaStore
import android.widget.CheckBox
import android.widget.GridView
import android.os.Looper
import android.preference.PreferenceManager
import at.torvaria.infra.AppStartApplication
import at.torvaria.infra.AppStartTest
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.resource.ServiceObjectDao
import at.torvaria.infra.dao.model.task.ContwiseTaskDao
import at.torvaria.infra.repository.CommentRepository
import at.torvaria.infra.repository.ProtocolRepository
import at.torvaria.infra.repository.UserRepository
import at.torvaria.infra.viewcontroller.root.RootActivity
import at.torvaria.infra.viewcontroller.search.ServiceSearchActivity
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.instance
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer
import java.io.File

/**
 * A logged-in user writes a protocol as the map's "+" starts the editor: status from the dropdown, title,
 * a comment with a template picked and saved as a new one, two turned photos (kept turned), the object
 * chosen in the search, "create task"; it is stored in Room and the success dialog shows. Opened again it shows what was
 * saved, a task of its object is ticked to be finished with it, and it is deleted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProtocolEditorJobTest {
    /**
     * Started once for the whole class and kept in AppStartTest.server; port 0 lets the system
     * pick a free port.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            AppStartTest.server = StubServer.start(0)
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppStartTest.server.stop()
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun aProtocolIsWrittenSavedShownAgainAndDeleted() {
        val kodein = (app as KodeinAware).kodein
        // The resolved value is discarded; only the lookup is needed here.
        kodein.instance<String>("basePath")
        // The credentials are written before RootActivity is built, so its first start logs in;
        // commit writes them synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(UserRepository.PREF_KEY_USERNAME, "anna")
            .putString(UserRepository.PREF_KEY_PASSWORD, "Wander2024!")
            .commit()
        val root = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        val protocols = kodein.instance<ProtocolRepository>()
        val comments = kodein.instance<CommentRepository>()
        // the login loads the objects and tasks into Room
        settle { kodein.instance<ServiceObjectDao>().findById(101) != null && kodein.instance<ContwiseTaskDao>().findAll().isNotEmpty() }
        // the templates as the login stores them from the app configuration (the seed's first two)
        comments.saveProtocolComments(listOf("Schild verdreht", "Wegweiser fehlt"))

        // the map's "+" → "Protokoll erstellen"
        val map = root.mapFragment
        map.binding.imageButtomPlus.performClick()
        // The popup menu exists only after the "+" click, hence the non-null assertion.
        map.popupMenu!!.menu.performIdentifierAction(R.id.menu_create_protocol, 0)
        // The editor is built from the intent the root activity recorded as started, so it gets
        // the extras the map put in.
        val editorController = Robolectric.buildActivity(ProtocolActivity::class.java, shadowOf(root).nextStartedActivity).setup()
        val editor = editorController.get()
        val form = editor.binding.containerContentProtocol
        val status = app.getString(R.string.protocol_status_minor_damage)
        // The status options arrive asynchronously, so the test waits until the adapter holds the
        // "minor damage" text before picking it.
        settle { form.filledDropdownStatusSelection.adapter?.let { a -> (0 until a.count).any { a.getItem(it) == status } } == true }

        pick(form.filledDropdownStatusSelection, status)
        form.formTitleText.setText("Wegweiser schief")
        form.rtEditText.setText("Pfosten locker")

        // a template from the list is appended to the comment
        form.commentTemplatesBtn.performClick()
        val templates = Robolectric.buildActivity(CommentListActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val list = templates.binding.recyclerView
        // At least two items must be present, because position 1 is clicked below.
        settle { (list.adapter?.itemCount ?: 0) > 1 }
        // RecyclerView only creates view holders after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // Position 1 is the row whose text the comment is expected to end with below.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The editor is taken through pause and resume, as on returning from the list; only after
        // that does the settle below see the template appended on a new line.
        editorController.pause().resume()
        val template = "Schild verdreht"
        settle { form.rtEditText.text.toString() == "Pfosten locker\n$template" }
        assertEquals("Pfosten locker\n$template", form.rtEditText.text.toString())
        // Ticked, so the whole comment is also stored as a template; loadProtocolComments checks
        // this after saving.
        form.commentTemplateCheckbox.isChecked = true

        // two images from the device's gallery through the picker
        val media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // taken with the device turned: the orientation is in the photo's EXIF data
        val jpeg = File(app.cacheDir, "weg.jpg").apply {
            // A 40 by 30 bitmap is written as a JPEG at quality 90 into the cache directory.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // ExifInterface rewrites the file with orientation ROTATE_90, the tag the editor's
            // copies must keep.
            ExifInterface(path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        }.readBytes()
        // Two gallery entries are inserted, and the shadow content resolver serves the same JPEG
        // bytes for each URI.
        repeat(2) {
            val uri = editor.contentResolver.insert(media, ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "weg$it.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            })!!
            shadowOf(editor.contentResolver).registerInputStreamSupplier(uri) { jpeg.inputStream() }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        form.imageButtomAddnewimage.performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The picker's view is a GridView; items 0 and 1 are clicked using views taken from its
        // adapter.
        val grid = shadowOf(picker).view as GridView
        (0..1).forEach { grid.performItemClick(grid.adapter.getView(it, null, grid), it, it.toLong()) }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Saving becomes enabled, and both image slots hold a URI, only after the picked images
        // have been copied.
        settle { editor.binding.saveBtn.isEnabled && form.imageContainerLayout.elements.count { it.selectedUri != null } == 2 }
        // the copies keep it
        assertEquals(listOf(ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_90), form.imageContainerLayout.elements
            .mapNotNull { it.selectedUri }.map { ExifInterface(it.path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) })

        // the object, chosen in the search of the teaser's search row
        assertEquals(android.view.View.VISIBLE, form.serviceObjectTheaserView.findViewById<android.view.View>(R.id.linearLayout_search).visibility)
        // This button sits in the teaser's search row, which the line above asserts is visible.
        form.serviceObjectTheaserView.findViewById<android.view.View>(R.id.imageButtom_search).performClick()
        // The editor started the search for a result; the test answers it with receiveResult and
        // object id 101, one of the objects loaded at login.
        val search = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ServiceSearchActivity::class.java.name, search.intent.component!!.className)
        // The editor marks the search intent with FromProtocol set to true.
        assertTrue(search.intent.getBooleanExtra("FromProtocol", false))
        shadowOf(editor).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("service-object-id", 101))
        // The test waits until the chosen object has been applied, seen as the status text turning
        // to "ok".
        settle { form.filledDropdownStatusSelection.text.toString() == app.getString(R.string.protocol_status_ok) }
        // choosing an object puts the status back to "ok" and takes the object's name as title
        pick(form.filledDropdownStatusSelection, status)
        form.formTitleText.setText("Wegweiser schief")
        form.protocolToTaskCheckbox.isChecked = true

        editor.binding.saveBtn.performClick()
        val success = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The message joins the two strings with a single space; the second part is present
        // because "create task" was ticked.
        assertEquals(app.getString(R.string.protocolSaved) + " " + app.getString(R.string.andCreatedTask), shadowOf(success).message)
        // single() fails unless exactly one protocol has status new, so nothing else was saved.
        val saved = protocols.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW).single()
        assertEquals(status, saved.status)
        assertEquals("Wegweiser schief", saved.title)
        assertEquals("Pfosten locker\n$template", saved.comment)
        assertEquals(101, saved.serviceObject?.id)
        assertTrue(saved.createTask)
        assertEquals(2, saved.images.size)
        assertTrue(comments.loadProtocolComments().contains("Pfosten locker\n$template"))
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the OK click posted, after which the editor is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)

        // opened again (as the list opens it): the saved values, then deleted
        val again = Robolectric.buildActivity(ProtocolActivity::class.java, Intent(app, ProtocolActivity::class.java)
            .putExtra("ProtocolId", saved.id).putExtra("ServiceObjectId", 101)).setup().get()
        // The reopened form fills asynchronously: the comment, the tasks of object 101 and the
        // image slots are all awaited together.
        val againForm = again.binding.containerContentProtocol
        settle { againForm.rtEditText.text.toString() == "Pfosten locker\n$template" && again.adapter?.getTasks()?.isNotEmpty() == true
            && againForm.imageContainerLayout.elements.count { it.selectedUri != null } == saved.images.size }
        assertEquals("Pfosten locker\n$template", againForm.rtEditText.text.toString())
        assertEquals(status, againForm.filledDropdownStatusSelection.text.toString())
        // The reopened slots hold the saved URIs in the same order.
        assertEquals(saved.images, againForm.imageContainerLayout.elements.mapNotNull { it.selectedUri })
        // For a stored protocol, the discard button reads "delete".
        assertEquals(app.getString(R.string.delete), again.binding.discardBtn.text.toString())
        // the object's open task, ticked to be finished with the protocol, saved again in place
        val tasks = againForm.rvTasks
        // The task list is laid out so that view holders exist for its rows.
        tasks.measure(0, 0)
        tasks.layout(0, 0, 1000, 4000)
        assertEquals(listOf("Wegweiser erneuern"), again.adapter!!.getTasks().map { it.name })
        // Position 1 is the row of the single task listed above; its checkbox is ticked directly.
        tasks.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.taskSelectedChkBox).isChecked = true
        again.binding.saveBtn.performClick()
        // Saving again updates the same protocol in place: there is still exactly one new
        // protocol, and it now lists the ticked task's id.
        assertEquals(listOf(again.adapter!!.getTasks().single().id), protocols.findProtocolsWithStatus(Protocol.WORKFLOW_STATUS_NEW).single().finishTaskIds)

        // Opened by protocol id only, without the ServiceObjectId extra.
        val last = Robolectric.buildActivity(ProtocolActivity::class.java, Intent(app, ProtocolActivity::class.java)
            .putExtra("ProtocolId", saved.id)).setup().get()
        // The test waits until the view model holds this protocol, so that discarding deletes it.
        settle { last.viewModel.editProtocol.value?.id == saved.id }
        last.binding.discardBtn.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the confirmed deletion run before the repository is queried.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(protocols.findProtocolsByIds(listOf(saved.id)).isEmpty())
    }
}
