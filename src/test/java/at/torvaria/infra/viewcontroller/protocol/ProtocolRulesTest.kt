/*
 * Checks two rules that need no login: the JSON that getUploadDto gives for a protocol and for a
 * collection, and the files MultiImagePicker keeps for a picked image. The payloads are serialized
 * with a Gson built for the RESOURCE model. They are compared as parsed JSON trees, so key order
 * and whitespace do not matter. The picker test writes a real JPEG, hands its Uri to the picker
 * and polls the main looper until an element appears, then checks where the copy and thumbnail
 * landed and their sizes. NATIVE graphics mode makes Bitmap compress and decode work on real
 * pixels.
 */
package at.torvaria.infra.viewcontroller.protocol

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.dao.model.protocol.Protocol
import at.torvaria.infra.dao.model.protocol.ProtocolCollection
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.view.MultiImagePicker
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Date

/** The upload payloads of a protocol and a collection, and the copies the image picker keeps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProtocolRulesTest {
    /**
     * The field names in the expected JSON below are the ones this RESOURCE configuration
     * produces.
     */
    private val gson = GsonFactory.create(GsonModel.RESOURCE)

    @Test
    fun uploadPayloadsCarryTheFieldsTheServerReads() {
        // fromLngLat takes longitude first, 11.0 then 47.0; the properties id, name and number
        // feed selectedLinkedId and the protocol's name.
        val sign = ServiceObject(Feature.fromGeometry(Point.fromLngLat(11.0, 47.0), JsonObject().apply {
            addProperty("id", 101); addProperty("name", "Wegweiser Almhütte"); addProperty("number", "WW-12")
        }), emptyList())
        // without a title the object's name and number name the protocol; no task ids is an empty list
        val protocol = Protocol("defekt", Position(47.1, 11.2), editDate = Date(1_000), serviceObject = sign,
            repairStatus = "offen", title = "", comment = "Pfosten locker", createTask = true)
        // Traced: the empty title gives "Wegweiser Almhütte / WW-12"; position 47.1, 11.2 becomes
        // lat and lng; listOf(7) becomes mediumIds; null gives finishTaskIds []; editDate 1000
        // becomes created.
        assertEquals(JsonParser.parseString("""{"name":"Wegweiser Almhütte / WW-12","state":"defekt","repairState":"offen",
            "additionalInfo":"Pfosten locker","lat":47.1,"lng":11.2,"selectedLinkedId":101,"mediumIds":[7],"created":1000,
            "createTask":true,"finishTaskIds":[]}"""), gson.toJsonTree(protocol.getUploadDto(listOf(7), null)))

        // the collection goes up with its comment as name and the server ids of its protocols
        val collection = ProtocolCollection(3, startDate = Date(1_000), endDate = Date(2_000), protocolIds = arrayListOf(1, 2),
            comment = "Forstweg", positions = arrayListOf(Position(47.0, 11.0, 900.0)))
        // Server ids 501 and 502 passed in replace the local ids 1 and 2; the dates go up as epoch
        // milliseconds, and altitude 900 goes up as alt.
        assertEquals(JsonParser.parseString("""{"name":"Forstweg","startDt":1000,"endDt":2000,"protocolIds":[501,502],
            "path":[{"lat":47.0,"lng":11.0,"alt":900.0}]}"""), gson.toJsonTree(collection.getUploadDto(listOf(501, 502))))
    }

    @Test
    fun aPickedImageIsCopiedWithAThumbnailBeside() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picker = MultiImagePicker(activity)
        val original = File(activity.cacheDir, "weg.jpg").apply {
            // A 400 by 300 bitmap compressed as JPEG at quality 90 into the cache directory, so
            // the picker reads a real file.
            outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        picker.setPickedImages(listOf(Uri.fromFile(original)))
        // Up to 300 rounds of 100 ms, about 30 seconds; idling the main looper lets results posted
        // by the picker add the element.
        repeat(300) { if (picker.elements.isEmpty()) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }

        val element = picker.elements.single()
        val copy = File(element.selectedUri!!.path!!)
        // The copy is placed in a camera folder under the app's external Pictures directory, not
        // left at the picked file.
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera"), copy.parentFile)
        // The thumbnail sits beside the copy, named with the prefix "t-".
        assertEquals(File(copy.parentFile, "t-" + copy.name), File(element.selectedUriThumbnail!!.path!!))
        assertEquals(400 to 300, BitmapFactory.decodeFile(copy.path).let { it.width to it.height })
        // The copy keeps 400 by 300, while the thumbnail halves each side to 200 by 150.
        assertEquals(200 to 150, BitmapFactory.decodeFile(element.selectedUriThumbnail!!.path).let { it.width to it.height })
    }
}
