/*
 * Holds an encoded string and the read index that decoding advances in place.
 */
package at.torvaria.baselibrary.util.map

data class DecodingStatus(var encoded: String, var decodeIndex: Int)
