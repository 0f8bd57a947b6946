/*
 * Bridges page JavaScript and the app for saving GPX downloads. getBase64StringFromBlobUrl builds
 * a javascript: URL that fetches a blob inside the page, reads it as a data URL and passes that
 * string to processBase64Data through the page's global Android object. processBase64Data decodes
 * GPX data into the public Downloads folder and reports the outcome to the listener set with
 * setOnEventListener. A listener set after a download finishes is not told about it.
 */
package at.torvaria.baselibrary.view.webview

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class MyJavascriptInterface constructor(var context: Context) {

    interface OnDownloadListener {
        fun onDownloaded(file: File)
        fun onFailured(file: File, exception:Exception)
    }
    /**
     * Sole receiver of download results; while null, results reach no one.
     */
    private var itemClickListener: OnDownloadListener? = null


    fun setOnEventListener(l: OnDownloadListener) {
        itemClickListener = l
    }

    /**
     * Called from page JavaScript with a data URL; any string without the GPX data-URL prefix is
     * ignored, with no callback.
     */
    @JavascriptInterface
    fun processBase64Data(base64Data: String) {
        var e: Exception? = null
        if (base64Data.startsWith("data:application/gpx+xml;base64,")) {
            val uuid = UUID.randomUUID().toString()
            val uuidHex = uuid.replace("-","")
            // Four hex characters of a random UUID name the file, e.g. download-3f2a.gpx; an
            // existing file of that name is overwritten, since append is false.
            val uuidShort = uuidHex.substring(0,4)
            val path = "download-$uuidShort.gpx"

            val gpxBase64Data = base64Data.replaceFirst("data:application/gpx+xml;base64,","")

            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),path)

            try {
                Log.i("JavascriptInterface/processBase64Data","Download Path: ${file.absolutePath}")

                val decoded = Base64.decode(gpxBase64Data, 0)

                val fos = FileOutputStream(file, false)
                fos.write(decoded)
                fos.flush()

            } catch (exception:Exception){
                e = exception
                Log.e("ERR","Could not create file",e)
            }

            // The listener gets the target file in both cases, even when nothing was written to
            // it.
            if(e !=null){
                itemClickListener?.onFailured(file,e)
            } else {
                itemClickListener?.onDownloaded(file)
            }


        }
    }

    /**
     * Only returns the script text; nothing downloads until the caller loads it into the WebView.
     */
    fun getBase64StringFromBlobUrl(blobUrl: String): String {
        Log.i("JavascriptInterface/getBase64StringFromBlobUrl","Downloading $blobUrl ...")
        return "javascript: (() => {" +
                "async function getBase64StringFromBlobUrl() {" +
                "const xhr = new XMLHttpRequest();" +
                "xhr.open('GET', '$blobUrl', true);" +
                "xhr.setRequestHeader('Content-type', 'image/png');" +
                "xhr.responseType = 'blob';" +
                "xhr.onload = () => {" +
                "if (xhr.status === 200) {" +
                "const blobResponse = xhr.response;" +
                "const fileReaderInstance = new FileReader();" +
                "fileReaderInstance.readAsDataURL(blobResponse);" +
                "fileReaderInstance.onloadend = () => {" +
                "console.log('Downloaded' + ' ' + '$blobUrl' + ' ' + 'successfully!');" +
                "const base64data = fileReaderInstance.result;" +
                "Android.processBase64Data(base64data);" +
            "}}};" +
            "xhr.send();" +
        "}" +
        "getBase64StringFromBlobUrl();" +
        "}) ()"
    }

}
