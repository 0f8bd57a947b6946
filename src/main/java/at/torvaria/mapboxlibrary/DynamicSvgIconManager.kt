/*
 * Renders icon SVGs into bitmaps and caches them so that each color, shape and icon combination is
 * drawn once per size. Icons and the render config come in through init (usually via
 * initializeManager); until both are set, getIconBitmap returns null. IconRenderConfig.Renderer
 * supplies the combined SVG and an identifier. The bitmap cache groups bitmaps under that
 * identifier and then by a "WxH" size key. The singleton keeps the context from its first
 * getInstance call, and that context supplies the display metrics.
 */
package at.torvaria.mapboxlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException

class DynamicSvgIconManager(var context: Context) {
    /**
     * Keyed by the icon id as a decimal string, so getIconBitmap looks icons up with
     * iconId.toString().
     */
    private var svgIconCache: MutableMap<String, Icon> = mutableMapOf()
    /**
     * Maps renderer identifier to size key to bitmap; the inner map keeps insertion order, so
     * firstOrNull yields the earliest size rendered.
     */
    private var iconCache: HashMap<String, LinkedHashMap<String, Bitmap>> = HashMap()
    private var iconRender: IconRenderConfig? = null


    /**
     * Repeated calls add icons on top of earlier ones, with a later icon of the same id replacing
     * the earlier one, and they replace the render config.
     */
    fun init(svgIconCache: List<Icon>, config: SvgIconConfig) {
        for (i in svgIconCache) {
            this.svgIconCache[i.id.toString()] = i
        }

        this.iconRender = IconRenderConfig.createBuilder(config)
    }

    @Throws(SVGParseException::class)
    fun getIconBitmap(
        iconId: Long,
        outWidth: Int = -1,
        outHeight: Int = -1,
        markerColor: String? = null,
        markerShape: String? = null
    ): Pair<String, Bitmap>? {
        val icon = this.svgIconCache[iconId.toString()]

        if (icon == null || this.iconRender == null) {
            return null
        }

        val renderer = this.iconRender!!.createRenderer(icon, markerColor, markerShape)
        val identifiert = renderer.getIdentifiert()

        // Without a requested size any already rendered variant of this icon is good enough
        val any = this.iconCache[identifiert]?.values?.firstOrNull()

        // Either side being -1 is enough to take any cached size. The returned key is then the
        // bare identifier, not the sized "identifier-WxH" form used below.
        if (any != null && (outWidth == -1 || outHeight == -1)) {
            return Pair<String, Bitmap>(identifiert, any)
        }

        // A -1 side stays in the key as given, e.g. "-1x64", even though the bitmap is drawn at
        // the SVG's own size.
        val dimension = "${outWidth}x${outHeight}"

        this.iconCache[identifiert]?.get(dimension)?.let {
            return Pair<String, Bitmap>("$identifiert-$dimension", it)
        }

        val svgString = renderer.getCombinedSvg()
        val res = context.resources
        // A -1 width or height only reaches this point on a cache miss; the SVG's own size (its
        // viewBox where it has no absolute size) is used for that side, since Android rejects
        // sizes that are not positive.
        val svg = SVG.getFromString(svgString)
        val width = if (outWidth == -1) Math.ceil((svg.documentWidth.takeIf { it > 0 } ?: svg.documentViewBox?.width() ?: 0f).toDouble()).toInt() else outWidth
        val height = if (outHeight == -1) Math.ceil((svg.documentHeight.takeIf { it > 0 } ?: svg.documentViewBox?.height() ?: 0f).toDouble()).toInt() else outHeight
        val newBitmap = Bitmap.createBitmap(res.displayMetrics, width, height, Bitmap.Config.ARGB_8888)

        // Overwriting the document size after reading it scales the drawing to fill the bitmap
        // exactly.
        svg.documentWidth = width.toFloat()
        svg.documentHeight = height.toFloat()
        svg.renderDPI = res.displayMetrics.xdpi

        val c = Canvas(newBitmap)
        val pic = svg.renderToPicture()
        pic.draw(c)

        // Both branches store the bitmap under the same size key and return the same pair.
        if (this.iconCache.containsKey(identifiert)) {
            this.iconCache[identifiert]!![dimension] = newBitmap
            return Pair<String, Bitmap>("$identifiert-${dimension}", newBitmap)
        } else {
            val dim = LinkedHashMap<String, Bitmap>()
            dim[dimension] = newBitmap
            this.iconCache[identifiert] = dim
        }

        return Pair<String, Bitmap>("$identifiert-${dimension}", newBitmap)
    }

    companion object {
        private var instance: DynamicSvgIconManager? = null

        @Synchronized
        fun getInstance(context: Context): DynamicSvgIconManager {
            if (instance == null) {
                instance = DynamicSvgIconManager(context)
            }
            return instance!!
        }

        /**
         * Calling init through the singleton makes the icons visible to every later getInstance
         * caller.
         */
        fun initializeManager(ctx: Context, svgIconCache: List<Icon>, config: SvgIconConfig) {
            getInstance(ctx).init(svgIconCache, config)
        }
    }
}
