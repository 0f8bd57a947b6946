/*
 * Renders any drawable into a bitmap. A BitmapDrawable's existing bitmap is returned directly;
 * otherwise the drawable is drawn into a new ARGB bitmap.
 */
package at.torvaria.baselibrary.extenstion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(): Bitmap {
    // The returned bitmap is the drawable's own object, not a copy.
    if (this is BitmapDrawable) {
        if (this.bitmap != null) {
            return bitmap
        }
    }
    // Drawables with no intrinsic size, such as plain colors, report -1 and fall back to one
    // pixel.
    val bitmap = if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
        Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        ) // Single color bitmap will be created of 1x1 pixel
    } else {
        Bitmap.createBitmap(
            intrinsicWidth,
            intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
    }
    val canvas = Canvas(bitmap)
    // This overwrites the drawable's bounds, and they stay changed after the call.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}
