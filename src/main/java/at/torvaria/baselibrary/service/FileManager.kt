/*
 * Reads text, HTML, JSON and image files from the app's assets through the stored Context, and
 * keeps one shared instance in the companion object. initialize must run before singleton(), which
 * throws otherwise. The HTML and JSON loaders build an asset path and hand it to readFile, which
 * returns null on any failure. getHtmlFileForLocale first checks which localized file can be
 * opened, then reads that one.
 */
package at.torvaria.baselibrary.service

import android.content.Context
import android.graphics.drawable.Drawable
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

/**
 * Provides several functions for file handling.
 */
class FileManager(var ctx: Context) {

    companion object {
        var singleton : FileManager? = null

        /**
         * Throws IllegalStateException until initialize has set the shared instance.
         */
        fun singleton(): FileManager {
            if (singleton == null) {
                throw IllegalStateException("Must Initialize Fabric before using singleton()")
            }
            return singleton!!
        }

        /**
         * Each call replaces the shared instance, so later singleton() calls use the newest
         * Context.
         */
        fun initialize(context: Context) {
            singleton = FileManager(context)
        }
    }

    fun loadHtmlFile(file: String): String? {
        return readFile("html/${file}.html")
    }

    /**
     * Tries html/<name>_<device language>.html, e.g. html/about_de.html on a German device, then
     * html/<name>_en.html. Returns "" when neither opens, whereas readFile returns null on
     * failure.
     */
    fun getHtmlFileForLocale(name: String): String? {
        var localizedFileName = "html/" + name + "_" + Locale.getDefault().language + ".html"
        var fis : InputStream? = null
        try {
            fis = ctx.assets.open(localizedFileName)
        } catch (e:Exception) {
            // fall back to the english file
            localizedFileName = "html/" + name + "_en" + ".html"
            try {
                fis = ctx.assets.open(localizedFileName)
            } catch (e:Exception) {
                return ""
            }
        }
        // This stream only checks that the file exists; readFile opens the chosen file again.
        try {
            fis?.close()
        } catch(e:Exception) {
            // do nothing
        }
        return readFile(localizedFileName)
    }

    /**
     * Returns null only when opening or decoding throws IOException.
     */
    fun loadImage(fileName: String): Drawable? {
        try {
            val stream = ctx.assets.open(fileName)
            val img = Drawable.createFromStream(stream, null)
            return img
        } catch (ex: IOException) {
            return null
        }
    }

    /**
     * The reified T lets Gson get T's class without a Class argument. The path is given without
     * ".json". The result is null when the file can't be read or holds malformed JSON.
     */
    inline fun <reified T> readJsonFile(path: String, gson : Gson = Gson()): T? {
        val file = readFile("${path}.json") ?: return null
        var retVal: T? = null
        try {
            retVal = gson.fromJson(file, T::class.java)
        } catch (ex: JsonSyntaxException) {
            return null
        }

        return retVal
    }

    /**
     * The path is relative to the assets root. Any exception yields null, and the reader is closed
     * in finally either way.
     */
    fun readFile(path: String): String? {
        var reader: BufferedReader? = null

        return try {
            reader = BufferedReader(InputStreamReader(ctx.assets.open(path)))

            var line: String
            val stringBuilder = StringBuilder()

            // Lines are joined with a line break between them, so "a\nb" stays "a\nb".
            var readLine: String? = reader.readLine()
            // A trailing line break is lost, so "a\nb\n" comes back as "a\nb", and "\r\n" endings
            // become "\n".
            while (readLine != null) {
                stringBuilder.append(readLine)
                readLine = reader.readLine()
                if (readLine != null) stringBuilder.append('\n')
            }

            line = stringBuilder.toString()
            line
        } catch (ex: Exception) {
            null
        } finally {
            reader?.close()
        }
    }
}
