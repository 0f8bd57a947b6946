/*
 * Configures SVG icon rendering: named predefined colors, named marker shapes, an enabled flag,
 * plain, active and status foreground colors, and an active background color. Each marker shape
 * pairs its SVG and style with a width, a height and an integer anchor point.
 */
package at.torvaria.baselibrary.dao.model.icon

data class SvgIconConfig (
    var predefinedColors: Map<String, String>,
    var markerShapes: Map<String, MarkerShape>,
    var enabled: Boolean,
    var iconForegroundColor: String,
    var iconActiveForegroundColor: String,
    var iconActiveBackgroundColor: String,
    var iconStatusForegroundColor: String
) {

    companion object {
        /**
         * String keys naming the default, active and status foreground roles.
         */
        val ICON_FOREGROUND_COLOR_KEY = "default"
        val ICON_FOREGROUND_COLOR_ACTIVE_KEY = "active"
        val ICON_FOREGROUND_COLOR_STATUS_KEY = "status"
    }

    data class MarkerShape(
        var svg: String,
        var style: String,
        var shapeDimensions: MarkerShapeDimensions
    ) {

        companion object {
            val DEFAULT_MARKER_SHAPE_KEY = "standard"
        }

    }

    data class MarkerShapeDimensions(
        var width: Int,
        var height: Int,
        var anchor: MarkerShapeAnchor
    )

    data class MarkerShapeAnchor(
        var x: Int,
        var y: Int
    )
}
