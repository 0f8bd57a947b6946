/*
 * Maps each fixed duration to its length in milliseconds or seconds through exhaustive when
 * expressions, so a new constant needs a branch in both getters.
 */
package at.torvaria.baselibrary.util

enum class TimeSpan {
    ONE_SEC, ONE_MIN, ONE_HOURE, ONE_DAY, TWO_DAYS, THREE_DAYS, ONE_WEEK, TWO_WEEKS, ONE_MONTH, ONE_YEAR, FOREVER;

    private var inMs: Long = 0
    private var inS: Long = 0

    fun getInMs(): Long =
        when (this) {
            ONE_SEC -> 1000
            ONE_MIN -> 60 * 1000
            ONE_HOURE -> 3600 * 1000
            ONE_DAY -> 86400 * 1000
            // These products are computed as Int before widening to Long; the largest, 14 days in
            // ms, is 1,209,600,000, still below Int.MAX_VALUE.
            TWO_DAYS -> 86400 * 2 * 1000
            THREE_DAYS -> 86400 * 3 * 1000
            ONE_WEEK -> 86400 * 7 * 1000
            TWO_WEEKS -> 86400 * 14 * 1000
            // One twelfth of an average Gregorian year of 365.2425 days.
            ONE_MONTH -> 2629746000L
            ONE_YEAR -> 31556952000L
            // FOREVER is Long.MAX_VALUE in both units, so dividing ms by 1000 does not give the
            // seconds value.
            FOREVER -> Long.MAX_VALUE
        }

    fun getInS(): Long =
            when (this) {
                ONE_SEC -> 1
                ONE_MIN -> 60
                ONE_HOURE -> 3600
                ONE_DAY -> 86400
                TWO_DAYS -> 86400 * 2
                THREE_DAYS -> 86400 * 3
                ONE_WEEK -> 86400 * 7
                TWO_WEEKS -> 86400 * 14
                ONE_MONTH -> 2629746L
                ONE_YEAR -> 31556952L
                FOREVER -> Long.MAX_VALUE
            }
}
