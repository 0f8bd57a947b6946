/*
 * Models a geographic point with altitude, accuracy, speed and an optional timestamp, parcelable
 * for Android, plus helpers around it. Distances use the haversine formula on a sphere of
 * EARTH_RADIUS metres. The list extensions use distanceTo to find the nearest point and to sum a
 * path's length, and use latitude and longitude extremes to build bounds. Conversions go to a Maps
 * LatLng, an Android Location and an upload DTO.
 */
package at.torvaria.baselibrary.dao.model.map

import android.location.Location
import android.os.Parcelable
import at.torvaria.baselibrary.util.PolyUtil
import com.google.android.gms.maps.model.LatLng
import kotlinx.parcelize.Parcelize
import java.util.Date
import kotlin.math.atan2
import kotlin.math.sqrt

@Parcelize
data class Position(
        var lat: Double, var lng: Double, var alt: Double = 0.0, var hAccuracy: Double = -1.0,
        var speed: Double = -1.0, var timestamp: Date? = null
)
    : Parcelable
{
    // Sets lat, lng and alt to INVALID_COORD_VAL, so isValid() is false until real coordinates are
    // assigned.
    constructor(): this(INVALID_COORD_VAL, INVALID_COORD_VAL, INVALID_COORD_VAL)

    // Only lat and lng are checked, and both must be strictly above -360; alt is ignored.
    fun isValid(): Boolean = lat > INVALID_COORD_VAL && lng > INVALID_COORD_VAL

    // haversine distance in meters
    fun distanceTo(p2: Position?): Double {
        // A null target gives 0.0 rather than an error.
        p2 ?: return 0.0
        val latDiff = ((p2.lat - this.lat) * DEG_TO_RAD) / 2
        val lngDiff = ((p2.lng - this.lng) * DEG_TO_RAD) / 2

        val a =
                Math.sin(latDiff) * Math.sin(latDiff) +
                        Math.cos(this.lat * DEG_TO_RAD) *
                        Math.cos(p2.lat * DEG_TO_RAD) *
                        Math.sin(lngDiff) *
                        Math.sin(lngDiff)

        // c is the central angle in radians. For two points one degree of latitude apart, c ≈
        // 0.017453, and times 6378137 that is about 111319 m.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return c * EARTH_RADIUS
    }

    fun containsIn(coordinates: List<LatLng>): Boolean {
        return PolyUtil.containsLocation(this.lat, this.lng, coordinates, false)
    }

    fun getAsGoogleLatLng(): LatLng {
        return LatLng(lat, lng)
    }

    fun getAsUploadDto(): PositionUploadDto {
        // Only lat, lng and alt are carried over; accuracy, speed and timestamp are dropped.
        return PositionUploadDto(lat, lng, alt)
    }

    companion object {
        val INVALID_COORD_VAL = -360.0
        var EARTH_RADIUS = 6378137.0
        var DEG_TO_RAD = 0.017453292519943295
        fun fromXYZ(x: Double, y: Double, z: Double): Position {
            // x becomes lng and y becomes lat, so the inputs are longitude-first; z becomes alt.
            return Position(y, x, z)
        }
    }
}

fun List<Position>.findMinDistanceOf(targetPosition: Position): Position? {
    // Returns the element nearest to targetPosition by haversine distance, or null for an empty
    // list.
    return this.minWithOrNull(Comparator { p0, p1 ->
        return@Comparator if (p0.distanceTo(targetPosition) < p1.distanceTo(targetPosition)) {
            -1
        } else {
            1
        }
    })
}

val Position.asAndroidLocation: Location
    get() {
        val location = Location("gs-position")
        location.latitude = lat
        location.longitude = lng
        location.altitude = alt
        // time is set only when timestamp is non-null; accuracy and speed are not copied.
        timestamp?.let { location.time = it.time }
        return location
    }

fun List<Position>.asPositionBounds(): PositionBounds? {
    // Each corner value is taken independently. For example, (1,5) and (3,2) give sw (1,2) and ne
    // (3,5).
    val swLat = this.minWithOrNull(Comparator { p0, p1 ->
        when {
            p0.lat > p1.lat -> 1
            p0.lat == p1.lat -> 0
            else -> -1
        }
    })?.lat
    val swLng = this.minWithOrNull(Comparator { p0, p1 ->
        when {
            p0.lng > p1.lng -> 1
            p0.lng == p1.lng -> 0
            else -> -1
        }
    })?.lng
    val neLat = this.maxWithOrNull(Comparator { p0, p1 ->
        when {
            p0.lat > p1.lat -> 1
            p0.lat == p1.lat -> 0
            else -> -1
        }
    })?.lat
    val neLng = this.maxWithOrNull(Comparator { p0, p1 ->
        when {
            p0.lng > p1.lng -> 1
            p0.lng == p1.lng -> 0
            else -> -1
        }
    })?.lng
    // These values are null only when the list is empty.
    if (swLat != null && swLng != null && neLat != null && neLng != null) {
        return PositionBounds.from(swLat, swLng, neLat, neLng)
    }
    return null
}

val Location.asGSPosition: Position
    get() = Position(latitude, longitude, altitude, timestamp = Date(time))

val List<Position>.distance: Double
    get() {
        // The first loop pass measures the first point against itself and adds 0, so only
        // consecutive pairs count.
        var last = this.firstOrNull() ?: return 0.0
        var sum = 0.0
        for (position in this) {
            last.distanceTo(position)
            sum += position.distanceTo(last)
            last = position
        }
        return sum
    }
