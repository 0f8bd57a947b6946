package at.torvaria.baselibrary.util

/**
 * The plain-function form of [Float.dpToPx] (own file: same JVM signature).
 */
fun dpToPx(dp: Float): Int = dp.dpToPx()
