/*
 * Shows a row of up to maxElements fixed-size image slots and turns the images a user picks into
 * local JPEG copies. Picking goes through addOverImagePicker, which clears every slot and passes
 * the returned URIs to setPickedImages. Each image is then read for its EXIF orientation, shrunk
 * by getCompressedBitmap into a full image and a thumbnail, and written to the app's external
 * Pictures/camera folder, where the orientation is written back. Each slot's state is an
 * ImagePickerElementData held both in elements and as the tag of its view, so the list and the
 * child views must change together. Saved state holds only the slot URIs, and setPickedUris
 * rebuilds the slots from them.
 */
package at.torvaria.infra.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import at.torvaria.baselibrary.util.dpToPx
import at.torvaria.infra.R
import at.torvaria.library.core.logger.GSLogger

import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.type.MediaType

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiImagePicker : LinearLayout {
    private val job = Job()
    /**
     * Launched work resumes on the main thread, so elements and the child views are only touched
     * there, after withContext returns.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main)
    var attrs: AttributeSet? = null
    /**
     * Assigned only in onFinishInflate and by a remove button; reading it before either throws.
     */
    lateinit var currentElement: ImagePickerElementData
    val elements = mutableListOf<ImagePickerElementData>()
    /**
     * These defaults hold when the view is built without attributes; the constructor replaces them
     * from the styleable when attrs is given.
     */
    var maxElements = 3
    var maxImageWidth = 2048
    var maxImageHeight = 2048
    var loadImagesListener: LoadImagesListener? = null
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        attrs?.let {
            val styledAttributes =
                context.theme.obtainStyledAttributes(attrs, R.styleable.MultiImagePicker, 0, 0)
            try {
                // Entries are read by raw index: 2 is the slot count, 1 the width bound and 0 the
                // height bound.
                maxElements = styledAttributes.getInteger(2, 3)
                maxImageWidth = styledAttributes.getInteger(1, 2048)
                maxImageHeight = styledAttributes.getInteger(0, 2048)
            } catch (ex: Throwable) {
                Log.d("MultiImagePicker", "Error when initializing ", ex);
            } finally {
                // Recycled in finally so the TypedArray is released even when a read throws.
                styledAttributes.recycle()
            }
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addPickerView()
        // elements is empty before this call, so index 0 is the empty slot just added.
        currentElement = elements[0]
    }

    private fun getCompressedBitmap(file: Uri): Pair<ByteArray, ByteArray> {

        val `in` = context.contentResolver.openInputStream(file)
        // A stream that cannot be decoded closes and throws IOException, which setPickedImages
        // catches.
        val decoded = BitmapFactory.decodeStream(`in`) ?: run {
            `in`?.close()
            throw IOException("Cannot decode image")
        }
        // Only shrinks, never enlarges: a 4000x3000 photo with 2048 bounds gives min(1, 0.512,
        // 0.683) = 0.512, so 2048x1536; a 1000x800 photo keeps scale 1 and is used as decoded.
        val scale = minOf(1f, maxImageWidth.toFloat() / decoded.width, maxImageHeight.toFloat() / decoded.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                decoded,
                maxOf(1, (decoded.width * scale).toInt()),
                maxOf(1, (decoded.height * scale).toInt()),
                true
            ).also { decoded.recycle() }
        } else decoded
        val baos = ByteArrayOutputStream()
        val baosThumbnail = ByteArrayOutputStream()
        val w = bitmap.width
        val h = bitmap.height
        var thumbnailWidth = 200
        var thumbnailHeight = 200
        // The longer side becomes 200 and the other keeps the ratio with integer division:
        // 2048x1536 gives 200x150, 1536x2048 gives 150x200, and a square image takes the else
        // branch and gives 200x200.
        if (w > h) {
            thumbnailHeight = h * thumbnailWidth / w
        } else {
            thumbnailWidth = w * thumbnailHeight / h
        }
        val thumbnail = Bitmap.createScaledBitmap(bitmap, thumbnailWidth, thumbnailHeight, false)
        // The full image, scaled to fit maxImageWidth x maxImageHeight, is re-encoded as JPEG
        // quality 85, so any EXIF data from the source is not carried over.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, baosThumbnail)
        val posterByteArray: ByteArray = baos.toByteArray()
        val thumbnailByteArray: ByteArray = baosThumbnail.toByteArray()
        baos.close()
        `in`?.close()
        // Both bitmaps are recycled only after compress has written their bytes.
        bitmap.recycle()
        thumbnail.recycle()
        baosThumbnail.close()
        return Pair(posterByteArray, thumbnailByteArray)
    }

    fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        // Unlike the writable check, a read-only mount also counts here.
        return setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY)
            .contains(state)
    }

    fun getPrivateAlbumStorageDir(): File {
        val file = File(
            context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
            ), "camera"
        )
        // The File is returned whether or not mkdirs succeeded.
        if (!file.mkdirs()) {
            Log.e("MultiImagePicker", "Directory not created")
        }
        return file
    }

    fun addOverImagePicker() {
        TedImagePicker.with(context)
            .mediaType(MediaType.IMAGE)
            .max(maxElements, R.string.ted_image_picker_max_count)
            .selectedUri(elements.mapNotNull { it.selectedUri })
            .savedDirectoryName("Contwise Infra")
            .startMultiImage { uriList ->
                loadImagesListener?.startLoadingImages()
                // All slots are dropped before the results are processed, so setPickedImages
                // builds the row from nothing.
                removeAllViews()
                elements.clear()
                setPickedImages(uriList)
            }
    }

    fun addPickerView(uri: Uri? = null) {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val placeholderView: View = inflater.inflate(R.layout.protocol_image_placeholder_layout, this, false)
        // Each slot is a fixed 100dp square.
        val layoutParams = RecyclerView.LayoutParams(dpToPx(100f), dpToPx(100f))
        placeholderView.layoutParams = layoutParams
        val removeBtnView = placeholderView.findViewById<ImageButton>(R.id.removeBtn)
        val placeholderImageView = placeholderView.findViewById<AppCompatImageView>(R.id.imagePlaceholderView)
        val selectedImageView = placeholderView.findViewById<AppCompatImageView>(R.id.selectedImageView)
        val data = ImagePickerElementData(removeBtnView, placeholderImageView, selectedImageView).apply {
            this.selectedUri = uri
        }
        // the thumbnail sits next to the image, with a "t-" prefix on the file name
        uri?.let {
            val uriString = it.toString()
            val originalUri = uriString.substring(0, uriString.lastIndexOf("/"))
            val filename = uriString.substring(uriString.lastIndexOf("/") + 1, uriString.length)
            data.selectedUriThumbnail = Uri.parse("${originalUri}/t-$filename")
        }
        // The tag lets the remove listener find this slot's data from its view.
        placeholderView.tag = data
        data.removeBtn.setOnClickListener {
            // Expects removeBtn to be a direct child of the inflated root, since the root's tag
            // holds the data.
            val element: ViewGroup = it.parent as ViewGroup
            val value = element.tag as ImagePickerElementData
            currentElement = value
            // Only the URIs are cleared; the slot's view stays in the row.
            currentElement.selectedUri = null
            currentElement.selectedUriThumbnail = null
        }
        addView(placeholderView)
        elements.add(data)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        // Empty slots are saved as null entries.
        bundle.putParcelableArray(
            "uris",
            elements.map { it.selectedUri }.toTypedArray()
        )
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            // Null entries from empty slots are dropped, and setPickedUris adds one empty slot
            // again if room is left.
            val array = state.getParcelableArray("uris")?.filterNotNull()
            val uris = array!!.map { it as Uri }
            // Slots are rebuilt before the superclass state is restored.
            setPickedUris(uris);
            val parcelableState = state.getParcelable<Parcelable>("superState")
            super.onRestoreInstanceState(parcelableState)
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    fun setPickedUris(uris: List<Uri>?) {
        // A null list leaves the current slots unchanged.
        if (uris == null) return
        removeAllViews()
        elements.clear()
        uris.forEach {
            addPickerView(it)

        }
        // With maxElements 3, two URIs give three slots, the last one empty; three URIs give three
        // filled slots.
        if (uris.size < maxElements) {
            addPickerView()
        }
    }

    /**
     * Starts one coroutine per picked image, and they run concurrently.
     */
    fun setPickedImages(imageUriList: List<Uri>) {
        imageUriList.forEachIndexed { index, imageUri ->
            Log.i("Multipicker", "okay")

            // Holders for this image's saved URIs; they stay null if saving fails.
            var savedUri: Uri? = null;
            var savedThumbnailUri: Uri? = null;

            scope.launch {
                withContext(Dispatchers.IO) {
                    val privateAlbumStorageDir = getPrivateAlbumStorageDir()
                    if (privateAlbumStorageDir == null) {
                        GSLogger.singleton().event("Cannot create private album storage dir!");
                    } else {
                        // Random names keep images from different picks apart; the thumbnail uses
                        // the same name with the t- prefix.
                        val filename = UUID.randomUUID().toString() + ".jpg"
                        val image = File(privateAlbumStorageDir, filename)

                        val thumbnailFilename = "t-$filename"
                        val thumbnailImage = File(privateAlbumStorageDir, thumbnailFilename)

                        // Orientation is read from the source first, because the re-encoded JPEG
                        // no longer carries it.
                        var orientation = ExifInterface.ORIENTATION_NORMAL

                        try {
                            // a picked content URI is no file path: from Android 7 it is read as
                            // a stream
                            val exif = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                context.contentResolver.openInputStream(imageUri)!!.use { ExifInterface(it) }
                            else ExifInterface(imageUri.path!!);
                            orientation =
                                exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL
                                )
                        } catch (e: Exception) {
                            // orientation stays normal when it can't be read
                        }
                        try {
                            // A decode or write failure is logged and leaves both URIs null.
                            val (bitmap, thumbnailBitmap) = getCompressedBitmap(imageUri)
                            image.writeBytes(bitmap)
                            thumbnailImage.writeBytes(thumbnailBitmap)

                            val path = image.absolutePath
                            // Writes the source orientation into the saved file so viewers can
                            // rotate it.
                            val ei = ExifInterface(path)
                            ei.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                            ei.saveAttributes()

                            savedUri = Uri.fromFile(image);
                            savedThumbnailUri = Uri.fromFile(thumbnailImage)
                        } catch (e: IOException) {
                            Log.e("MultiImagePicker", "Cannot process picked image", e)
                        }
                    }
                }
                // After a clear, the first finished image finds no slots and adds one with its
                // URI; a failed image adds an empty slot, and later results then find that empty
                // slot and add nothing.
                val elementsWithoutImage = elements.filter { it.selectedUri == null }
                if (elementsWithoutImage.isEmpty() && elements.size < maxElements) {
                    addPickerView(savedUri)
                }
                // The callback is tied to the coroutine of the last index; the others run
                // concurrently and may finish after it.
                if (index == imageUriList.size - 1) {
                    loadImagesListener?.finishLoadingImages()
                }
            }
        }
    }
}
