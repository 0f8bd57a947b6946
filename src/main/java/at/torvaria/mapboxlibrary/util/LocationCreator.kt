/*
 * Takes longitude before latitude, matching the function's LngLat name, and assigns each to the
 * matching Location field.
 */
package at.torvaria.mapboxlibrary.util

import android.location.Location

object LocationCreator {
    /**
     * A Location with only latitude and longitude set.
     */
    fun fromLngLats(lng: Double, lat: Double): Location = Location("").apply {
        latitude = lat
        longitude = lng
    }
}
