/*
 * Holds two drawable resource ids, a color, a size and an x/y offset, with an empty companion
 * object.
 */
package at.torvaria.infra.view.util

import android.graphics.Color

data class IconBackgroundShape(
        val shapeDrawableId: Int,
        val outlineDrawableId: Int,
        val color: Color,
        val width: Int,
        val height: Int,
        val offsetX: Int,
        val offsetY: Int
) {
    companion object
}
