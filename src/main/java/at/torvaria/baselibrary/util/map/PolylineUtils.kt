/*
 * Turns lists of positions into compact polyline text and parses that text back into positions.
 * Each coordinate is scaled by 10^precision, floored to an integer and stored as the difference
 * from the previous point. The sign is folded into the lowest bit, and the value is written as
 * 5-bit chunks shifted into printable characters. Decoding reverses these steps and adds the
 * differences back up. Both directions can wrap the text in Base64, and encoder and decoder must
 * agree on precision, Base64 and the altitude field.
 */
package at.torvaria.baselibrary.util.map

import at.torvaria.baselibrary.dao.model.map.Position

import kotlin.math.pow
import kotlin.text.Charsets

object PolylineUtils {
    /**
     * Decodes an encoded path
     */
    private fun decodeNumber(decode: DecodingStatus): Int {
        var b: Int
        var shift = 0
        var result = 0
        do {
            // The post-increment moves the shared index, so the next call continues right after
            // this number.
            val char = decode.encoded[decode.decodeIndex++]
            b = char.toInt() - 63   // finds ascii and substracts it by 63
            // Keeps the low 5 data bits and places them above the bits already read, low chunk
            // first.
            result = result or (b and 0x1f shl shift)
            shift += 5
        } while (b >= 0x20)
        // The lowest bit carries the sign, so for example 3 gives (3 shr 1).inv() = -2, and 4
        // gives 2.
        return if (result and 1 != 0) (result shr 1).inv() else result shr 1
    }

    /**
     * Decodes an encoded path list
     */
    fun decodePolyline(encoded: String, hasAltitude: Boolean): List<Position> {
        return decodePolyline(encoded, hasAltitude, 5, false)
    }

    /**
     * Decodes an encoded path list
     */
    fun decodePolyline(encoded: String, hasAltitude: Boolean, precision: Int, useBase64: Boolean): List<Position> {
        // For a precision of 5, the factor is 100000, so the integer 4812345 becomes 48.12345.
        val factor = 10.0.pow(precision.toDouble())
        val list = ArrayList<Position>()
        var lat = 0
        var lng = 0
        var alt = 0

        val cleanEncoded = if (useBase64) {
            String(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT), Charsets.UTF_8)
        } else {
            encoded // if it is not base64 leave it like it is
        }

        val stopIndex = cleanEncoded.length

        var decode = DecodingStatus(cleanEncoded, 0)
        // Each pass reads latitude, longitude and, if requested, altitude, and emits one position.
        while (decode.decodeIndex < stopIndex) {
            // The stored values are differences, so running sums rebuild the absolute scaled
            // coordinates.
            lat += decodeNumber(decode)
            lng += decodeNumber(decode)
            if (hasAltitude) { alt += decodeNumber(decode) }
            val position = if (hasAltitude) {
                Position((lat / factor), (lng / factor), (alt / factor))
            } else {
                Position((lat / factor), (lng / factor), 0.0)
            }
            list.add(position)
        }

        return list
    }

    /**
     * Scales the coordinate by 10^precision and rounds it down to an integer.
     */
    private fun floorPrecision(coordinate: Double, precision: Int): Int {
        // Floors toward negative infinity, so -1.234567 at precision 5 gives -123457, not -123456.
        return Math.floor(coordinate * 10.0.pow(precision.toDouble())).toInt()

    }

    private fun encodeSignedNumber(num: Int): String {
        // Shifting left frees the low bit for the sign, and inverting negatives makes it 1. For
        // example, -2 becomes -4 and then 3.
        var sgn_num = num shl 1
        if (num < 0) {
            sgn_num = sgn_num.inv() // invert
        }
        return encodeNumber(sgn_num)
    }

    private fun encodeNumber(_num: Int): String {
        var num = _num
        val encodeString = StringBuffer()
        // Emits 5-bit chunks, lowest first, each flagged with 0x20 while more remain, then adds 63
        // to reach printable characters.
        while (num >= 0x20) {
            val nextValue = (0x20 or (num and 0x1f)) + 63
            encodeString.append(Character.toChars(nextValue))
            num = num shr 5
        }
        num += 63
        encodeString.append(Character.toChars(num))

        return encodeString.toString()
    }

    /**
     * @return The encoded polyline
     */
    fun createEncodings(pointList: List<Position?>, precision: Int = 5, useBase64: Boolean = false): String {
        var lastLat = 0
        var lastLng = 0
        var lastAlt = 0
        val polyLine = StringBuffer()

        for (p in pointList) {
            // Null entries are skipped and leave the last values unchanged, so the next difference
            // is taken from the previous real point.
            if (null == p) {
                continue
            }

            val lat = floorPrecision(p.lat, precision)
            val lng = floorPrecision(p.lng, precision)
            // Negative altitudes are stored as 0.
            val alt = if (p.alt >= 0) Math.floor(p.alt * 10.0.pow(precision.toDouble())).toInt() else Math.floor(0.0 * precision).toInt()

            // Altitude is written for every point, so decoding this text needs hasAltitude set to
            // true and the same precision.
            polyLine.append(encodeSignedNumber(lat - lastLat))
                    .append(encodeSignedNumber(lng - lastLng))
                    .append(encodeSignedNumber(alt - lastAlt))

            lastLat = lat
            lastLng = lng
            lastAlt = alt


        }

        // Base64 wraps the whole text and matches decodePolyline with useBase64 set to true.
        return if (useBase64) {
            String(android.util.Base64.encode(polyLine.toString().toByteArray(Charsets.UTF_8), android.util.Base64.DEFAULT)
            )
        } else {
            polyLine.toString()
        }
    }
}
