package at.torvaria.baselibrary.service

import android.content.Context
import android.content.res.AssetManager
import android.graphics.drawable.Drawable
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

/**
 * Provides several functions for file handling.
 */
@Deprecated("This class is obsolete, please use FileManager instead")
class FileService(var ctx: Context) {

    private val assetManager: AssetManager

    init {
        this.assetManager = ctx.assets
    }

    /**
     * Loads an html file from the assets/html folder.
     *
     * @param file the file will be found in assets/html/[file].html
     */
    fun loadHtmlFile(file: String): String? {
        return readFile("html/${file}.html")
    }

    /**
     * Returns "" rather than null when neither the localized nor the _en file exists.
     */
    fun getHtmlFileForLocale(name: String): String? {
        // We expect the *.html files in the assets/html folder to have postfix _en.html, or _de.html etc. This function returns the content of the localized file.
        // If no such file is found, we return the content of the _en file
        var localizedFileName = "html/" + name + "_" + Locale.getDefault().language + ".html"
        var fis : InputStream? = null
        try {
            // Opened only as an existence check; the stream is closed afterwards and the content
            // is read through readFile.
            fis = ctx.assets.open(localizedFileName)
        } catch (e:Exception) {
            localizedFileName = "html/" + name + "_en" + ".html"
            try {
                fis = ctx.assets.open(localizedFileName)
            } catch (e:Exception) {
                return ""
            }
        }
        try {
            fis?.close()
        } catch(e:Exception) {
            // do nothing
        }
        return readFile(localizedFileName)
    }

    /**
     * Loads an image from the assets (or subfolders of the assets)
     *
     * @param fileName the file name must be relative to the assets folder.
     */
    fun loadImage(fileName: String): Drawable? {
        try {
            val stream = ctx.assets.open(fileName)
            // The stream is not closed here, and only IOException is mapped to null.
            val img = Drawable.createFromStream(stream, null)
            return img
        } catch (ex: IOException) {
            return null
        }
    }

    /**
     * Loads a file as json. The file must be a json file, but the name must be passed without the .json extension.
     *
     * @param path the file name relative to the assets directory.
     */
    fun <T> readJsonFile(path: String, type: Class<T>, gson : Gson = Gson()): T? {
        // Unlike FileManager.readJsonFile, a JsonSyntaxException from Gson is not caught here and
        // reaches the caller.
        val file = readFile("${path}.json") ?: return null
        return gson.fromJson(file, type)
    }

    /**
     * Read a text file and return the content.
     *
     * @param path the relative path to the file
     */
    fun readFile(path: String): String? {
        var reader: BufferedReader? = null

        try {
            reader = BufferedReader(InputStreamReader(ctx.assets.open(path)))

            var line: String
            val stringBuilder = StringBuilder()

            // Each line is appended followed by a line break.
            var readLine: String? = reader.readLine()
            while (readLine != null) {
                stringBuilder.append(readLine).append('\n')
                readLine = reader.readLine()
            }

            line = stringBuilder.toString()
            return line
        } catch (ex: Exception) {
            // Every exception, a missing file included, is turned into null.
            return null
        } finally {
            // Runs on both the success and the failure path, so the asset stream is closed either
            // way.
            if (reader != null) {
                reader.close()
            }
        }
    }
}
