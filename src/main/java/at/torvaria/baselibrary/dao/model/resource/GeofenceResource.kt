/*
 * Wraps a Resource and reads geofence settings from its metadata and first marker, so asReminder
 * can turn them into a Reminder.
 */
package at.torvaria.baselibrary.dao.model.resource

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.geofence.Reminder

data class GeofenceResource(
    val resource: Resource
) {
    object MetadataInfo {
        const val ID = "resource_id"
        const val OBJECT_TYPE_ID = "object_type_id"

        const val THUMBNAIL = "thumbnail"
        const val MEDIUMS = "mediums"
        const val IMAGEAUTOR = "image_autor"
        const val RELEASE_DATE = "release_date"
        const val GEO_OBJECTS = "geo_objects"
    }

    private inline val metadata
        get() = resource.metadata
    private inline val marker
        get() = resource.firstMarker

    /**
     * Null unless the stored value is a Double, so an Int 50 also gives null.
     */
    val radius: Double?
        get() = metadata["radius"] as? Double

    /**
     * Only the string "1" gives true; a missing key, any other string or a non-string value gives
     * false, so this is never null.
     */
    val onEntry: Boolean?
        get() = (metadata["onEntry"] as? String ?: "0") == "1"

    val onExit: Boolean?
        get() = (metadata["onExit"] as? String ?: "0") == "1"

    val coordinate: Position?
        get() = marker?.position

    /**
     * Each access builds a new Reminder; a missing radius or coordinate is passed on as null.
     */
    val asReminder: Reminder
        get() = Reminder(
            latLng = coordinate?.getAsGoogleLatLng(),
            message = resource.teaser,
            radius = radius,
            transitionEnter = onEntry ?: false,
            transitionExit = onExit ?: false,
            name = resource.name
        ).apply {
            metadata[MetadataInfo.ID] = resource.id
            metadata[MetadataInfo.OBJECT_TYPE_ID] = resource.objectTypeId
        }

}
