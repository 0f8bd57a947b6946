/*
 * Multiplies Longs. The Float overload truncates toward zero, so 10 × 0.25f = 2.5 becomes 2.
 */
package at.torvaria.baselibrary.extenstion

fun Long.multiplikation(other: Float): Long {
    return (this * other).toLong()
}

fun Long.multiplikation(other: Long): Long {
    return this * other
}
