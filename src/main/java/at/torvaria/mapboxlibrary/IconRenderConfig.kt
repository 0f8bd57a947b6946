/*
 * Wraps an SvgIconConfig and creates per-icon Renderers that resolve colors and marker shapes
 * against it. A Renderer turns config colors written as "0x…" into "#…". It picks a shape from the
 * requested key, falling back to the icon's default. getIdentifiert and getCombinedSvg use the
 * same color and shape resolution, so a cache key always matches the SVG it names.
 */
package at.torvaria.mapboxlibrary

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.icon.SvgIconConfig

class IconRenderConfig private constructor(
    var config: SvgIconConfig
) {
    fun createRenderer(icon: Icon, markerColor: String? = null, markerShape: String? = null): Renderer {
        return Renderer(icon, markerColor, markerShape)
    }

    inner class Renderer(
        var icon: Icon,
        var markerColor: String? = null,
        var markerShape: String? = null
    ) {
        fun getIconForegroundColor(): String {
            // Every "0x" in the string is replaced, e.g. "0xFF0000" becomes "#FF0000".
            return config.iconForegroundColor.replace("0x", "#")
        }

        fun getShapeColor(): String? {
            // markerColor is a key into predefinedColors, not a color value. An unknown key yields
            // null, with no fallback to the default.
            val color = config.predefinedColors[this.markerColor ?: this.icon.defaultColor]

            return color?.replace("0x", "#")
        }

        fun getMarkerShape(): SvgIconConfig.MarkerShape? {
            var shape: SvgIconConfig.MarkerShape? = null

            if (this.markerShape != null) {
                shape = config.markerShapes[this.markerShape]
            }

            // Unknown or missing shape falls back to the icon's default shape
            if (shape == null) {
                shape = config.markerShapes[this.icon.defaultMarkerShape]
            }

            return shape
        }

        /**
         * Follows the same fallback as getMarkerShape but returns the key, so the identifier names
         * the shape that is actually drawn.
         */
        fun getMarkerShapeKey(): String? {
            if (this.markerShape != null) {
                if (config.markerShapes.containsKey(this.markerShape)) {
                    return this.markerShape
                } else if (config.markerShapes.containsKey(this.icon.defaultMarkerShape)) {
                    return this.icon.defaultMarkerShape
                }
            } else if (config.markerShapes.containsKey(this.icon.defaultMarkerShape)) {
                return this.icon.defaultMarkerShape
            }

            return null
        }

        /**
         * Example: "#FFFFFF-#FF0000-12-pin". The resolved color value is used, not its key, so two
         * color keys with equal values share cache entries.
         */
        fun getIdentifiert(): String {
            val color = this.getIconForegroundColor()
            val shape = this.getShapeColor() ?: "undefined"
            val markerShapeKey = this.getMarkerShapeKey() ?: "undefined"

            return "${color}-${shape}-${this.icon.id}-${markerShapeKey}"
        }

        fun getCombinedSvg(): String {
            // {markerShapeSvg, shapeColor, iconSvg, iconForegroundColor}
            val iconForegroundColor = this.getIconForegroundColor()
            val shapeColor = this.getShapeColor()
            val markerShape = this.getMarkerShape()

            // A composite marker needs both a shape and a fill; if either is missing, only the
            // icon's own SVG is styled.
            if (markerShape != null && shapeColor != null) {
                // The fill is appended after the shape's own style, so the shape's SVG must
                // contain the style placeholder for it to take effect.
                val shapeStyle = "${markerShape.style}\nfill: $shapeColor"
                val markerShapeSvg = markerShape.svg.replace("/*markerShapeStylePlaceholder*/", shapeStyle)
                // Keeps only the inner markup of the icon's outer svg element, across lines too.
                // This throws if the icon SVG has no <svg ...>...</svg> pair.
                val iconSvg = Regex("<svg(.*?)>(.*)<\\/svg>", RegexOption.DOT_MATCHES_ALL).find(this.icon.svg)!!

                return markerShapeSvg
                    .replace("<!--iconSvgPlaceholder-->", iconSvg.groupValues[2])
                    .replace("/*iconStylePlaceholder*/", "fill: ${iconForegroundColor.replace("0x", "#")};")
            } else {
                var svgStyle = "fill: $iconForegroundColor"

                if (shapeColor != null) {
                    svgStyle += "; background-color: $shapeColor"
                }

                // Every "<svg" occurrence gets the inline style, including any nested svg
                // elements.
                return this.icon.svg.replace("<svg", "<svg style='$svgStyle' ")
            }
        }
    }

    companion object {
        /**
         * Returns the config object itself rather than a separate builder.
         */
        fun createBuilder(config: SvgIconConfig): IconRenderConfig {
            return IconRenderConfig(config)
        }
    }
}
