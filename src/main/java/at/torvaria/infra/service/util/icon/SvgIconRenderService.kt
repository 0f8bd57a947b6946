/*
 * Builds the SVG marker text by filling placeholders in a shape template with a fill colour, icon
 * style and icon body. It then reads the viewBox size and adds overlay SVGs from assets into up to
 * four corner squares. Without a shape or colour, the icon's own SVG is returned unchanged.
 */
package at.torvaria.infra.service.util.icon

import android.content.Context
import android.util.Log

import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig
import at.torvaria.infra.dao.model.icon.CompositeIcon

import java.io.IOException
import java.net.URISyntaxException
import java.util.regex.Pattern

class SvgIconRenderService(val context: Context) {

    val markerShapeStylePlaceholder = "/*markerShapeStylePlaceholder*/";
    /**
     * Group 2 captures everything between the outer svg tags, so replacing with "$2" leaves only
     * the icon's inner markup.
     */
    val prepareSvgRegex = "(?s)<svg(.*?)>(.*)</svg>";
    val getWidthHeightRegex = "viewBox=\"(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\"";
    val iconStylePlaceholder = "/*iconStylePlaceholder*/";
    val iconSvgPlaceholder = "<!--iconSvgPlaceholder-->";
    val svgStartTag = "<svg";
    /**
     * Matches only the closing tag at the very end of the text, so overlays land inside the
     * outermost svg.
     */
    val svgEndTag = "<\\/svg>\\s*\\z";
    val base64Marker = "data:image/svg+xml;base64,";

    fun createSvgIcon(
        compositeIcon: CompositeIcon,
        iconColor: String?,
        shape: SvgIconConfig.MarkerShape?,
        shapeColor: String?
    ): String {
        if (shape == null || shapeColor == null) return compositeIcon.icon.svg;
        val shapeStyle = shape.style + "fill:" + shapeColor;
        var svg = shape.svg.replace(markerShapeStylePlaceholder, shapeStyle);
        // Runs before the icon style is set, but the body goes into the template only after that
        // step.
        var iconSvgBodyContent = compositeIcon.icon.svg.replace(prepareSvgRegex.toRegex(), "$2");
        //iconColor -> fill: #000000;
        if (iconColor != null) {
            // Turns a hex notation starting with "0x" into CSS form, for example 0xFF0000 to
            // #FF0000.
            val iconStyle = "fill: " + iconColor.replace("0x", "#") + ";";
            svg = svg.replace(iconStylePlaceholder, iconStyle);
        }
        svg = svg.replace(iconSvgPlaceholder, iconSvgBodyContent);

        try {
            val matcher = Pattern.compile(getWidthHeightRegex).matcher(svg);
            if(matcher.find()){

                // Groups 3 and 4 are the viewBox width and height, and both are required for a
                // match. Each corner zone is 40% of a side, so "0 0 50 50" gives 20 by 20 squares.
                val iconCanvasWidth = if(matcher.group(3)!=null) matcher.group(3).toDouble() else 30.0;
                val iconCanvasHeight = if(matcher.group(4)!=null) matcher.group(4).toDouble() else 30.0;
                val corZoneWidth = iconCanvasWidth/2.5;
                val corZoneHeight = iconCanvasHeight/2.5;

                compositeIcon.bottomLeftIcon?.let {
                    // With a 50 by 50 canvas this square starts at x 0, y 30.
                    svg = addOverlayIcon(svg,corZoneWidth,corZoneHeight,0.0,iconCanvasHeight-corZoneHeight,it.path);
                }
                compositeIcon.bottomRightIcon?.let {
                    svg = addOverlayIcon(svg,corZoneWidth,corZoneHeight,iconCanvasWidth-corZoneWidth,iconCanvasHeight-corZoneHeight, it.path);
                };
                compositeIcon.topLeftIcon?.let {
                    svg = addOverlayIcon(svg,corZoneWidth,corZoneHeight,0.0,0.0, it.path);
                };
                compositeIcon.topRightIcon?.let {
                    svg = addOverlayIcon(svg,corZoneWidth,corZoneHeight,iconCanvasWidth-corZoneWidth,0.0, it.path);
                }

            }

        } catch (e: IOException) {
            Log.d("SvgIconRenderService", "Failed to extract Pattern", e);
        }

        return svg;
    }

    /**
     * Adds the loaded SVG as a nested svg element placed by x, y, width and height just before the
     * marker's final closing tag. If the asset cannot be read, the marker comes back unchanged.
     */
    private fun addOverlayIcon(shapeSvg:String,overlayWidth:Double,overlayHeight:Double,overlayX:Double,overlayY:Double,iconPath:String):String{
        var result = shapeSvg;
        try {
            val svgString = getSvgStringFromFile(iconPath);
            var cornerIcon = svgString.replace(
                svgStartTag,
                "\n<svg x='$overlayX' y='$overlayY' width='$overlayWidth' height='$overlayHeight' ");
            result = result.replace(svgEndTag.toRegex(), "$cornerIcon\n</svg>");
        } catch (e: IOException) {
            Log.d("SvgIconRenderService", "ERROR On Load SVG", e);
        } catch (e: URISyntaxException) {
            Log.d("SvgIconRenderService", "ERROR On Load SVG", e);
        }
        return result;
    }

    private fun getSvgStringFromFile(iconPath:String):String{
        return context.assets.open(iconPath).bufferedReader().use { it.readText() }
    }

}
