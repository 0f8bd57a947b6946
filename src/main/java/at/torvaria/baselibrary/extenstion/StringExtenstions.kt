/*
 * Extension functions on String that validate email and phone formats with whole-string regex
 * matches, format or parse text without throwing, find where substrings occur, and turn hex colour
 * text into a colour int. findStringsInText builds on indexesOf to order its matches by position.
 */
package at.torvaria.baselibrary.extenstion

import android.graphics.Color
import android.net.Uri
import java.util.IllegalFormatException

fun String.isValidEmail(): Boolean {
    val emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}"
    return this.matches(emailPattern.toRegex())
}

fun String.isValidTelephonenumber(): Boolean {
    val telephonenumberpattern =
        "\\+?[0-9]+" // Numbers with or without + sign infront of number
    return this.matches(telephonenumberpattern.toRegex())
}

fun String.isInternationalTelephonenumber(): Boolean {
    val internationalTelephonenumberpattern =
        "(^[(0)]{2}|^[(+)]{1})[0-9\\\\\\s.\\/-]{6,20}" // Numbers with leadin + or 00
    return this.matches(internationalTelephonenumberpattern.toRegex())
}

/**
 * Returns null instead of throwing when the pattern and the arguments do not fit, e.g.
 * "%d".formatOrNull("x").
 */
fun String.formatOrNull(vararg args: Any?): String? = try {
    this.format(*args)
} catch (_: IllegalFormatException) {
    null
}

// Start indexes of all non-overlapping occurrences of flag
fun String.indexesOf(flag: String): IntArray {
    var copy = this
    var pos = 0
    val len = flag.length
    // Sized to the string length, the most matches there can be, then trimmed to the count i. E.g.
    // "abab".indexesOf("ab") gives [0, 2] and "aaa".indexesOf("aa") gives [0].
    val indexes = IntArray(length)
    var i = 0
    while (copy.contains(flag)) {
        indexes[i] = copy.indexOf(flag) + pos
        pos += copy.indexOf(flag) + len
        copy = copy.substring(copy.indexOf(flag) + len, copy.length)
        i++
    }
    return indexes.copyOf(i)
}

// Found strings, ordered by their position in the text
fun String.findStringsInText(vararg strings: String): List<String> {
    if (this.isEmpty()) return mutableListOf()

    val pairs = mutableListOf<Pair<String, Int>>()

    strings.forEach { string ->
        val indexes: IntArray? = indexesOf(string)
        indexes?.forEach { index ->
            pairs.add(Pair(string, index))
        }
    }

    // Each occurrence becomes one entry, so "cat dog cat".findStringsInText("dog", "cat") yields
    // [cat, dog, cat].
    return pairs.sortedBy { it.second }.map { v -> v.first }
}

fun String.parseToUriOrNull(): Uri? {
    if (this.isEmpty()) {
        return null
    }
    return try {
        Uri.parse(this)
    } catch (ignored: RuntimeException) {
        null
    }
}

fun String.toSaveColorInt(): Int {
    // Accepts both "FF0000" and "#FF0000"; other invalid text still makes parseColor throw.
    val colorString = if (this.startsWith("#")) this else "#$this"
    return Color.parseColor(colorString)
}
