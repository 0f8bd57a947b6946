/*
 * Turns icon ids from the SVG list in the track management repository, or drawable resources, into
 * Mapbox icons, and reuses each icon once it is built. getIcon renders an SVG into a bitmap
 * through getBitmap, while getIconFromDrawableId converts a resource through drawableToBitmap.
 * Both wrap the bitmap with IconFactory and store it in the shared iconCache. That cache is keyed
 * first by size string and then by integer, so an entry is found by number and size alone,
 * whichever method stored it. createIcon is separate and returns an uncached PictureDrawable from
 * raw SVG text.
 */
package at.torvaria.infra.view.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable

import at.torvaria.infra.extension.getComaptDrawable
import at.torvaria.infra.repository.TrackmanagementRepository

import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory

class IconManager(val context: Context, val iconFactory: IconFactory, val trackmanagementRepository: TrackmanagementRepository) {

    // icons cached per "<width>x<height>" key
    val iconCache = HashMap<String, HashMap<Int, Icon>>()

    fun getIcon(iconId: Int, width: Int = -1, height: Int = -1): Icon {
        // For example, width 64 and height 32 give the key "64x32".
        val key = "${width}x${height}"
        if (iconCache.containsKey(key) && iconCache[key]!!.containsKey(iconId)) {
            return iconCache[key]!![iconId]!!
        }

        if (!iconCache.containsKey(key)) {
            iconCache[key] = HashMap()
        }

        val iconBitmap = getBitmap(iconId = iconId, width = width, height = height)
        val icon = iconFactory.fromBitmap(iconBitmap)
        iconCache[key]?.apply { set(iconId, icon) }

        return icon
    }

    fun getIconFromDrawableId(drawableId: Int, width: Int = -1, height: Int = -1): Icon {
        val key = "${width}x${height}"
        if (iconCache.containsKey(key) && iconCache[key]!!.containsKey(drawableId)) {
            return iconCache[key]!![drawableId]!!
        }

        if (!iconCache.containsKey(key)) {
            iconCache[key] = HashMap()
        }

        // Width and height only choose the cache key here, because the bitmap keeps the drawable's
        // own size.
        val iconBitmap = drawableToBitmap(context.getComaptDrawable(drawableId))
        val icon = iconFactory.fromBitmap(iconBitmap)
        iconCache[key]?.apply { set(drawableId, icon) }

        return icon
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        var bitmap: Bitmap
        // A BitmapDrawable hands back its own bitmap. Any other drawable is painted at its
        // intrinsic size onto a new ARGB bitmap.
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else {
            bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }

        return bitmap
    }

    private fun getBitmap(iconId: Int, width: Int = -1, height: Int = -1): Bitmap {
        val res = context.resources
        // A size left at -1 takes a 48dp marker, since a bitmap needs a positive size.
        val markerSize = (48 * res.displayMetrics.density).toInt()
        // With density 2.0 the fallback is 96 px, and any width or height of zero or below also
        // falls back.
        val width = if (width > 0) width else markerSize
        val height = if (height > 0) height else markerSize
        val bitmap = Bitmap.createBitmap(res.displayMetrics, width, height, Bitmap.Config.ARGB_8888)

        // If the repository has no value or no data, a blank transparent bitmap is returned, and
        // getIcon caches it under that id.
        val liveIcons = trackmanagementRepository.icons.value ?: return bitmap
        if (!liveIcons.hasData()) {
            return bitmap
        }
        // If no SVG entry matches iconId, the blank bitmap is returned unchanged.
        liveIcons.data?.firstOrNull { it.id == iconId } ?.let {
            // This CSS forces one fixed fill color on every path of the SVG.
            val renderOptions = RenderOptions.create().css("path { fill: #af1366; }")
            // A parse failure throws SVGParseException, and nothing on this path catches it.
            val svg: SVG = SVG.getFromString(it.svg)
            // The document is sized to the bitmap so that the rendered picture fills it exactly.
            svg.setDocumentWidth(width.toFloat())
            svg.setDocumentHeight(height.toFloat())
            svg.renderDPI = res.displayMetrics.xdpi
            val picture = svg.renderToPicture(renderOptions)
            picture.draw(Canvas(bitmap))
        }

        return bitmap
    }

    /**
     * Returns null for null text or unparsable SVG, and otherwise a picture rendered at 100 by
     * 100.
     */
    fun createIcon(svgString: String?): PictureDrawable? {
        try {
            if (svgString == null) return null
            val svg = SVG.getFromString(svgString)
            val picture = svg.renderToPicture(100, 100)
            return PictureDrawable(picture)
        } catch (e: SVGParseException) {
        }
        return null
    }
}
