package at.torvaria.baselibrary.util

import android.content.res.Resources

/**
 * Converts dp to whole pixels with the screen's density (no Context needed).
 */
fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
