/*
 * Wraps a byte array as an OkHttp request body typed as an image and copies it to the sink in 4
 * KiB chunks. Before each chunk is written it posts a percentage to the listener on the main
 * looper. The reported share counts only bytes already written, so 10000 bytes report 0, 40 and
 * 81.
 */
package at.torvaria.infra.service.util

import android.os.Handler
import android.os.Looper

import java.io.ByteArrayInputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

class ProgressRequestBody(private val bytes: ByteArray, private val mListener: (Int) -> Unit) :
    RequestBody() {

    private var mPath: String? = null

    override fun contentType(): MediaType? {
        return "image/*".toMediaTypeOrNull()
    }

    override fun contentLength(): Long {
        return bytes.size.toLong()
    }

    override fun writeTo(sink: BufferedSink) {
        val total = bytes.size.toLong()
        var uploaded: Long = 0

        ByteArrayInputStream(bytes).use {
            val handler = Handler(Looper.getMainLooper())
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var read: Int

            while (true) {
                read = it.read(buffer)
                if (read != -1) {
                    //update progress on UI thread
                    handler.post(ProgressUpdater(uploaded, total))
                    // Counted after the post, so the percentage is the share written before this
                    // chunk.
                    uploaded += read.toLong()
                    sink.write(buffer, 0, read)
                } else {
                    break
                }
            }
        }
    }

    private inner class ProgressUpdater(
        private val mUploaded: Long,
        private val mTotal: Long
    ) :
        Runnable {
        override fun run() {
            // mTotal is never zero here, because an empty array reads -1 at once and posts
            // nothing.
            mListener((100 * mUploaded / mTotal).toInt())
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 4 * 1024
    }
}
