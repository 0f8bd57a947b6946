/*
 * Reads an integer attribute as an enum ordinal; a missing or negative value gives default.
 */
package at.torvaria.baselibrary.extenstion

import android.content.res.TypedArray

inline fun <reified T : Enum<T>> TypedArray.getEnum(index: Int, default: T): T {
    val i = getInt(index, -1)
    return if (i >= 0) {
        enumValues<T>()[i]
    } else {
        default
    }
}
