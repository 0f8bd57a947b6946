/*
 * Maps each GeofenceResource to its Reminder, keeping list order.
 */
@file:JvmName("GeofenceResourceKt")

package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.geofence.Reminder

fun List<GeofenceResource>.getAsReminder(): List<Reminder> =
    map { it.asReminder }
