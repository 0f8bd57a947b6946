/*
 * Converts an Android Location into a Position, keeping coordinates, altitude, accuracy, speed and
 * fix time as a Date.
 */
@file:JvmName("GeoUtilsKt")

package at.torvaria.baselibrary.util.map

import android.location.Location

import at.torvaria.baselibrary.dao.model.map.Position

import java.util.Date

fun Location.convertToPosition(): Position {
    return Position(this.latitude, this.longitude, this.altitude, this.accuracy.toDouble(), this.speed.toDouble(), Date(this.time))
}
