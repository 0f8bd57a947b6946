/*
 * Gives a perceived brightness from 0 to about 255 for a "#rrggbb" colour string, using weighted
 * squares of the channels.
 */
package at.torvaria.infra.service.util.icon

import kotlin.math.sqrt

object SvgIconUtils {

    fun getBrightness(hexColor: String): Double {
        val hex = hexColor.substring(1);
        val rgb = hex.toInt(16)
        val r = (rgb shr 16) and 0xFF
        val g = (rgb shr 8) and 0xFF
        val b = (rgb shr 0) and 0xFF
        return sqrt(r * r * .299 + g * g * .587 + b * b * .114);
    }

}
