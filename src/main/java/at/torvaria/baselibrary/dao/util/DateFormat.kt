/*
 * Names three date patterns; each call to asSimpleDateFormat builds a new SimpleDateFormat, so
 * callers never share one formatter instance.
 */
package at.torvaria.baselibrary.dao.util

import java.text.SimpleDateFormat

enum class DateFormat {

    SMALL {
        override fun asSimpleDateFormat(): SimpleDateFormat { return SimpleDateFormat(asFormatString()) }
        override fun asFormatString() : String = "dd. MMMM yyyy"
    },

    LONG {
        override fun asSimpleDateFormat(): SimpleDateFormat { return SimpleDateFormat(asFormatString()) }
        override fun asFormatString() : String = "dd. MMMM yyyy HH:mm:ss"
    },

    ISO_8601_UTC {
        override fun asSimpleDateFormat(): SimpleDateFormat { return SimpleDateFormat(asFormatString()) }
        override fun asFormatString() : String = "E, dd MMM yyyy HH:mm:ss Z"
    }

    ;

    /**
     * Formatters use the default locale, so month and day names follow the device language.
     */
    abstract fun asSimpleDateFormat() : SimpleDateFormat
    abstract fun asFormatString() : String

}
