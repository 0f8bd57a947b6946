/*
 * Converts XML date text to and from Date using English names and a numeric zone offset.
 */
package at.torvaria.baselibrary.dao.util

import com.tickaroo.tikxml.TypeConverter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class XmlDateConverter : TypeConverter<Date> {

    /**
     * One formatter serves both read and write of this instance, so one converter should not be
     * used from several threads at once.
     */
    private val formatter: SimpleDateFormat = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)

    @Throws(Exception::class)
    override fun read(value: String): Date {
        return formatter.parse(value)
    }

    @Throws(Exception::class)
    override fun write(value: Date): String {
        return formatter.format(value)
    }
}
