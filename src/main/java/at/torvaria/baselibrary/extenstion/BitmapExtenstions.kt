/*
 * Converts bitmaps. toRoundedShape scales the whole source into a fixed 50 by 50 pixel bitmap
 * clipped to a circle, and toBitmapDrawable wraps a bitmap in a drawable.
 */
package at.torvaria.baselibrary.extenstion

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

fun Bitmap.toRoundedShape(): Bitmap {
    val outputBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(outputBitmap)
    val path = android.graphics.Path()
    // The circle is centred at 24.5, 24.5 with radius 25; pixels outside it stay transparent.
    path.addCircle(
        (50f - 1) / 2,
        (50f - 1) / 2, Math.min(50f, 50f) / 2,
        android.graphics.Path.Direction.CCW
    )
    canvas.clipPath(path)
    // The whole source is mapped onto the 50 by 50 target, so non-square images are stretched.
    val src = android.graphics.Rect(0, 0, this.width,
        this.height)
    val dst = android.graphics.Rect(0, 0, 50, 50)
    canvas.drawBitmap(this, src, dst, null)
    return outputBitmap
}

fun Bitmap.toBitmapDrawable(): BitmapDrawable {
    return BitmapDrawable(this)
}
