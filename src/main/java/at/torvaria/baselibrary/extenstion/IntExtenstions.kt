package at.torvaria.baselibrary.extenstion

/**
 * Drops the first two hex digits, the alpha byte. For example, 0xFF336699 becomes "ff336699" and
 * then "#336699".
 */
fun Int.toColorHex(): String {
    return Integer.toHexString(this).substring(2).let {
        "#$it"
    }
}

/**
 * Counts digits by dividing by 10 recursively. For example, -123 goes to -12 and then to -1, which
 * gives 3.
 */
fun Int.numberOfDigits(): Int = if (this in 0..9 || this > -10 && this < 0) { 1 } else { 1 + (this / 10).numberOfDigits() }

/**
 * Pads with leading zeros up to maxDigits, so 7 with maxDigits 3 gives "007". Longer numbers are
 * returned unchanged.
 */
fun Int.spreadNumberOfDigits(maxDigits: Int):String {
    val numberOfDigits = this.numberOfDigits()
    var placeholder = ""
    if(numberOfDigits >= maxDigits) {
        return this.toString()
    } else {
        for(i in 1..(maxDigits-numberOfDigits)) {
            placeholder += "0"
        }

        return placeholder + this
    }
}
