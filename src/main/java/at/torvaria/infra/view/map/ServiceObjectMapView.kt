package at.torvaria.infra.view.map

import android.graphics.Color

import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.extension.isLineString
import at.torvaria.infra.extension.isPoint
import at.torvaria.infra.extension.isPolygon

import com.mapbox.geojson.Feature

/**
 * Adds the "infra-*" style properties the map layers read, changing this feature in place and
 * returning the same instance.
 */
val Feature.asSuitableInfraFeature: Feature
    get() = this.also {
    when {
        isPoint() -> {
            // Points start fully opaque and unselected; the clustered marker layer reads
            // "infra-icon-opersity" for icon opacity.
            addNumberProperty("infra-icon-opersity", 1.0f)
            addBooleanProperty("selected", false)
        }

        isLineString() -> {
            // Falls back to a width of 5 when the feature carries no "width".
            addNumberProperty("infra-line-width", if(this.hasNonNullValueForProperty("width")) this.getNumberProperty("width") else 5.0f)

            val lineColor = if(this.hasNonNullValueForProperty("state")) {
                // "state" is stored as a string and must parse as an integer, otherwise toInt
                // throws NumberFormatException.
                val state = this.getStringProperty("state").toInt()
                val color = if (this.hasNonNullValueForProperty("color")) this.getStringProperty("color") else null
                val type = if (this.hasNonNullValueForProperty("type")) this.getStringProperty("type").toInt() else null
                // Only state 0 uses the own color, then the colorMap entry for the type, then red;
                // any other state is always red. Color.RED is 0xFFFF0000, so dropping the alpha
                // digits gives "#ff0000".
                if(state == 0) (if (color == null || color.isEmpty()) (ServiceObject.colorMap[type] as String? ?: Integer.toHexString(Color.RED).substring(2).let { "#${it}" }) else color) else Integer.toHexString(Color.RED).substring(2).let { "#${it}" }

            }else {
                "#F13C6E"

            }
            addStringProperty("infra-line-color", lineColor)
            addNumberProperty("infra-line-opersity", 1.0f)
            addBooleanProperty("selected", false)
        }

        // Polygon opacities arrive as percentages, so a stored 50 becomes 0.5.
        isPolygon() -> {
            addBooleanProperty("selected", false)
            addStringProperty("infra-line-color", if (this.hasNonNullValueForProperty("strokeColor")) this.getStringProperty("strokeColor") else "#000000")
            // With no stroke color the outline is drawn black at opacity 0, so it stays invisible.
            if (this.hasNonNullValueForProperty("strokeColor"))
                addNumberProperty("infra-line-opersity", if (this.hasNonNullValueForProperty("strokeOpacity")) this.getNumberProperty("strokeOpacity").toFloat()/100 else 1.0f)
            else addNumberProperty("infra-line-opersity", 0.0f)
            addNumberProperty("infra-line-width", if (this.hasNonNullValueForProperty("strokeWidth")) this.getNumberProperty("strokeWidth") else 5.0f)
            addStringProperty("infra-fill-color", if (this.hasNonNullValueForProperty("fillColor")) this.getStringProperty("fillColor") else "#ff01fd")
            // The fill opacity is stored under "infra-stroke-opacity", so a fill layer must read
            // that key.
            addNumberProperty("infra-stroke-opacity", if (this.hasNonNullValueForProperty("fillOpacity")) getNumberProperty("fillOpacity").toFloat()/100 else 1.0f)
        }
    }
}
