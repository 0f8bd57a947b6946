/*
 * Holds the data for one geofence reminder: an id that defaults to a random UUID, location,
 * radius, message, flags for the enter, exit and dwell transitions, a name and free-form metadata.
 */
package at.torvaria.baselibrary.geofence

import com.google.android.gms.maps.model.LatLng
import java.util.HashMap
import java.util.UUID

data class Reminder(
        var id: String = UUID.randomUUID().toString(),
        var identifier: String? = null,
        var latLng: LatLng? = null,
        var radius: Double? = null,
        var message: String? = null,
        var transitionEnter: Boolean = false,
        var transitionExit: Boolean = false,
        var transitionDwell: Boolean = false,
        var name: String? = null,
        var metadata: MutableMap<String, Any> = HashMap()
)
