/*
 * Lets a WebView page save GPX data that exists only behind a blob URL. getBase64StringFromBlobUrl
 * returns a javascript: URL whose script fetches the blob, turns it into a data URL and passes it
 * to processBase64Data through a page object named Android. processBase64Data decodes that
 * payload, writes it to the public Downloads directory and reports the result to the registered
 * listener. If no listener is set when the data arrives, nothing is reported.
 */
package at.torvaria.infra.view

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class MyJavascriptInterface(var context: Context) {
    interface OnDownloadListener {
        fun onDownloaded(file: File)
        fun onFailured(file: File, exception: Exception)
    }

    private var itemClickListener: OnDownloadListener? = null

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun setOnEventListener(l: OnDownloadListener) {
        itemClickListener = l
    }

    @JavascriptInterface
    fun processBase64Data(base64Data: String) {
        // Only GPX data URLs are handled. Any other payload is dropped without a callback.
        if (base64Data.startsWith("data:application/gpx+xml;base64,")) {
            val T = "JavascriptInterface/processBase64Data"
            var exception: Exception? = null
            var file: File? = null

            // Keeps the first four hex digits of a random UUID, giving names such as
            // download-3f9a.gpx, so names can repeat across downloads.
            val fileName = "download-" + UUID.randomUUID().toString().replace("-", "").substring(0, 4) + ".gpx"
            val base64 = base64Data.replaceFirst("data:application/gpx+xml;base64,", "")
            file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
            try {
                Log.i(T, "Download Path: " + file.absolutePath)
                val pdfAsBytes = Base64.decode(base64, Base64.DEFAULT)
                // With append set to false, a file of the same name is overwritten.
                val os = FileOutputStream(file, false)
                os.write(pdfAsBytes)
                os.flush()
            } catch (e: Exception) {
                exception = e
                Log.e("ERR", "Could not create file", e)
            }
            // Both callbacks receive the target file. onFailured also receives the exception,
            // whether it came from decoding or from writing.
            if (exception != null) {
                itemClickListener?.onFailured(file, exception)
            } else {
                itemClickListener?.onDownloaded(file)
            }
        }
    }

    fun getBase64StringFromBlobUrl(blobUrl: String): String {
        val T = "JavascriptInterface/getBase64StringFromBlobUrl"
        Log.i(T, "Downloading $blobUrl ...")
        // Escape the URL for use inside a single-quoted JavaScript string
        val safeUrl = blobUrl.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
        // The script passes the FileReader data URL unchanged, MIME prefix included, and the
        // prefix check in processBase64Data relies on that.
        return "javascript: (() => {" +
                "async function getBase64StringFromBlobUrl() {" +
                "const xhr = new XMLHttpRequest();" +
                "xhr.open('GET', '" + safeUrl + "', true);" +
                "xhr.setRequestHeader('Content-type', 'image/png');" +
                "xhr.responseType = 'blob';" +
                "xhr.onload = () => {" +
                "if (xhr.status === 200) {" +
                "const blobResponse = xhr.response;" +
                "const fileReaderInstance = new FileReader();" +
                "fileReaderInstance.readAsDataURL(blobResponse);" +
                "fileReaderInstance.onloadend = () => {" +
                "console.log('Downloaded' + ' ' + '" + safeUrl + "' + ' ' + 'successfully!');" +
                "const base64data = fileReaderInstance.result;" +
                "Android.processBase64Data(base64data);" + // JavaScript to call the processBase64Data function
                "}}};" +
                "xhr.send();" +
                "}" +
                "getBase64StringFromBlobUrl();" +
                "}) ()"
    }
}
