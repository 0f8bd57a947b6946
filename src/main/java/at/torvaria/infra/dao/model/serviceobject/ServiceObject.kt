/*
 * Wraps a GeoJSON Feature together with its media, and gives typed access to the feature's
 * properties and geometry. Most property getters read from the feature's properties and fall back
 * to an empty string, null or -1. The setters write back into the same feature, so the feature is
 * the only store of these values and toJson reflects every set call. Geometry helpers take a
 * Point, LineString or Polygon and derive an anchor position, or the point nearest to a given
 * position. Parceling writes the feature as a Serializable, then the media count, then each
 * medium, and CREATOR reads them back in that order.
 */
package at.torvaria.infra.dao.model.serviceobject

import android.os.Parcel
import android.os.Parcelable

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.medium.Medium

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.turf.TurfMisc

import java.util.Date

class ServiceObject(val feature: Feature, val mediums: List<Medium>) : Parcelable {

    companion object {
        /**
         * Maps integer keys to "#RRGGBB" strings. For the computed entries, toHexString yields
         * eight hex digits, for example 0xFF0000FF becomes "ff0000ff", and substring(2) drops the
         * leading pair to leave "#0000ff".
         */
        val colorMap = mapOf(
            0 to "#" +  Integer.toHexString(0xFF000000.toInt()).substring(2),
            1 to "#696969",
            2 to "#A52A2A",
            3 to "#" +  Integer.toHexString(0xFF0000FF.toInt()).substring(2),
            4 to "#" +  Integer.toHexString(0xFFFF00FF.toInt()).substring(2),
            5 to "#" +  Integer.toHexString(0xFF00FFFF.toInt()).substring(2))

        /**
         * Published as a plain static field so Android's Parcelable lookup can find CREATOR on the
         * class.
         */
        @JvmField
        val CREATOR = object: Parcelable.Creator<ServiceObject> {
            // Must read in exactly the order writeToParcel writes: the feature first, then the
            // medium count, then that many mediums.
            override fun createFromParcel(parcel: Parcel): ServiceObject {
                val feature: Feature? = parcel.readSerializable() as Feature

                val list = mutableListOf<Medium>()
                // The count written by writeToParcel tells how many Medium records follow in the
                // parcel.
                val count = parcel.readInt()
                for (i in 0.until(count)) {
                    val medium = Medium.CREATOR.createFromParcel(parcel)
                    list.add(medium)
                }
                return ServiceObject(feature!!, list)
            }

            override fun newArray(size: Int): Array<ServiceObject?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of the writes here is the contract that createFromParcel relies on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(this.feature)

        parcel.writeInt(this.mediums.count())
        for (medium in mediums) {
            medium.writeToParcel(parcel, flags)
        }
    }


     val id get() = feature.getNumberProperty("id").toInt()

    /**
     * Each setter stores into the wrapped feature's properties, which the matching getter reads
     * back, so changes also appear in toJson and in parcels.
     */
    fun setId(id: Int) {
        this.feature.addNumberProperty("id", id)
    }

     val name: String get() = if (feature.hasNonNullValueForProperty("name")) feature.getStringProperty("name") else ""

    fun setName(name: String) {
        feature.addStringProperty("name", name)
    }

     val description: String get() = if (feature.hasNonNullValueForProperty("description")) feature.getStringProperty("description") else ""

    fun setDescription(description: String) {
        feature.addStringProperty("description", description)
    }

     val number get() = if (feature.hasNonNullValueForProperty("number")) feature.getStringProperty("number") else null

    fun setNumber(number: String?) {
        feature.addStringProperty("number", number)
    }

     /**
      * The date is stored as a millisecond number, and setEditDate(null) writes a null property.
      */
     val editDate get() = Date(feature.getNumberProperty("editDate").toLong())

    fun setEditDate(editDate: Date?) {
        feature.addNumberProperty("editDate", editDate?.time)
    }

     /**
      * With no stored icon, a LineString geometry falls back to the risk_area drawable and every
      * other geometry to -1.
      */
     val icon get() = if (feature.hasNonNullValueForProperty("icon")) feature.getNumberProperty("icon").toInt() else if (isLineString) R.drawable.risk_area else -1

    fun setIcon(icon: Int) {
        feature.addNumberProperty("icon", icon)
    }

     val layerId get() = if (feature.hasNonNullValueForProperty("layerId")) feature.getNumberProperty("layerId").toInt() else -1

    fun setLayerId(layerId: Int) {
        feature.addNumberProperty("layerId", layerId)
    }

     val state get() = if (feature.hasNonNullValueForProperty("state")) feature.getNumberProperty("state").toInt() else -1

    fun setState(state: Int) {
        feature.addNumberProperty("state", state)
    }

     val type get() = if (feature.hasNonNullValueForProperty("type")) feature.getNumberProperty("type").toInt() else -1

    fun setType(type: Int) {
        feature.addNumberProperty("type", type)
    }

     val color get() = if (feature.hasNonNullValueForProperty("color")) feature.getStringProperty("color") else null

    fun setColor(color: String?) {
        feature.addStringProperty("color", color)
    }

     /**
      * Joins name and number with " / ": name "A" and number "7" give "A / 7", and a null number
      * gives just "A". nameNumber builds the same string.
      */
     val title get() = "$name${number?.let { " / $number" } ?: ""}"

     val nameNumber get() = "$name${number?.let { " / $number" } ?: ""}"

     /**
      * A Point gives its own coordinates including altitude, a LineString gives its first
      * coordinate, and a Polygon gives the centre of its stored bbox. An empty line, a polygon
      * without a bbox, or any other geometry type gives null.
      */
     val anchorPosition get(): Position? {
        if (feature.geometry() == null) {
            return null
        } else if (feature.geometry() is Point) {
            val point = feature.geometry() as Point
            return Position(lat = point.latitude(), lng = point.longitude(), alt = point.altitude())
        } else if (feature.geometry() is LineString) {
            val lineString = feature.geometry() as LineString
            if (lineString.coordinates() != null && lineString.coordinates().count() > 0) {
                return Position(lat = lineString.coordinates()[0].latitude(), lng = lineString.coordinates()[0].longitude())
            } else {
                return null
            }
        } else if (feature.geometry() is Polygon) {
            val polygon = feature.geometry() as Polygon
            val bbox = polygon.bbox()
            if (bbox != null) {
                // Takes the midpoint of the box corners, so southwest latitude 47.0 and northeast
                // latitude 48.0 give 47.5, and longitude is handled the same way.
                return Position(lat = (bbox.southwest().latitude() + bbox.northeast().latitude()) / 2, lng = (bbox.southwest().longitude() + bbox.northeast().longitude()) / 2)
            } else {
                return null
            }
        } else {
            return null
        }
    }

    /**
     * A Point returns itself, and a LineString returns the closest spot on its simplified line.
     * For a Polygon, a position inside the outer ring is returned unchanged; otherwise the closest
     * spot on that ring is returned.
     */
    fun getNearestPoint(currentPosition: Position): Position? {
        if (feature.geometry() == null) {
            return null
        } else {
            if (feature.geometry() is Point) {
                val point = feature.geometry() as Point
                return Position(lat = point.latitude(), lng = point.longitude(), alt = point.altitude())
            } else {
                // Point.fromLngLat takes longitude first, which is the reverse of Position's
                // lat/lng naming.
                val currentPoint = Point.fromLngLat(currentPosition.lng, currentPosition.lat)
                if (feature.geometry() is LineString) {
                    val polyLine = feature.geometry() as LineString
                    return getNearestPointOfLinestring(polyLine, currentPoint)
                } else if (feature.geometry() is Polygon) {
                    val polygon = feature.geometry() as Polygon
                    val outer = polygon.outer()
                    if (outer != null) {
                        val coordinates: List<Point> = outer.coordinates()
                        if (!isPointInPolygon(currentPoint, coordinates)) {
                            return getNearestPointOfLinestring(outer, currentPoint)
                        } else {
                            return currentPosition
                        }
                    }
                }
            }
        }
        // Reached for geometry types other than Point, LineString and Polygon, or for a polygon
        // whose outer ring is null.
        return null
    }

    private fun getNearestPointOfLinestring(line: LineString, point: Point): Position? {
        // Thins the line with a 0.0002 tolerance in coordinate units before the nearest-point
        // search, so the result lies on the simplified line and carries no altitude.
        val coordinates = PolylineUtils.simplify(line.coordinates(), 0.0002)
        val nearestPoint = TurfMisc.nearestPointOnLine(
                point,
                coordinates).geometry() as? Point
        nearestPoint?.let { return Position(lat = nearestPoint.latitude(), lng = nearestPoint.longitude()) }
        return null
    }


    // Even-odd ray casting: toggles on every polygon edge crossed by a ray from the point
    fun isPointInPolygon(point: Point, polygon: List<Point>): Boolean {
        val x = point.longitude()
        val y = point.latitude()
        var inside = false
        // j trails i by one vertex, so the first pass checks the closing edge from the last vertex
        // to the first. An empty list skips the loop and returns false.
        var j = polygon.size - 1
        for (i in 0 until polygon.size) {
            val xi = polygon[i].longitude()
            val yi = polygon[i].latitude()
            val xj = polygon[j].longitude()
            val yj = polygon[j].latitude()
            // The edge must straddle the point's latitude, using strict > on both ends so that a
            // shared vertex is counted once. The crossing longitude must also lie east of the
            // point. Because a straddling edge has yi != yj and && short-circuits, the division
            // never has a zero denominator.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

     /**
      * An empty signs array is reported as null, the same as a missing property.
      */
     val signs: JsonArray? get(): JsonArray? {
        return if (feature.hasNonNullValueForProperty("signs")) {
            val signs = feature.getProperty("signs") as JsonArray
            if (signs.count() > 0) signs else null
        } else {
            null
        }
    }
     val properties get() = feature.properties()

     /**
      * Creates a new Gson on every access, and any parse or cast failure yields null instead of an
      * exception.
      */
     val taskInfo get(): TaskInfo? = if (feature.hasNonNullValueForProperty("taskInfo")) {
        try {
            Gson().fromJson((feature.getProperty("taskInfo") as JsonObject), TaskInfo::class.java)
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }

     /**
      * Reads the feature's own bbox, not the geometry's bbox that anchorPosition uses.
      */
     val boundingBox get() = feature.bbox()

     val isPoint get() = feature.geometry() is Point

     val isLineString get() = feature.geometry() is LineString
     val isPolyline get() = isLineString

     val isPolygon get() = feature.geometry() is Polygon

     /**
      * These casts throw when the geometry is of another type, so check isLineString or isPolygon
      * first.
      */
     val lineString get() = feature.geometry() as LineString
     val polyline get() = lineString
     val polygon get() = feature.geometry() as Polygon



    fun toJson(): String = feature.toJson()
}

/**
 * With layerIds [3], objects on layer 3 or layer -1 are kept. An empty layerIds list keeps only
 * objects whose layerId is -1.
 */
fun List<ServiceObject>.filterByLayer(layerIds: List<Int>): List<ServiceObject> {
    // a layer id of -1 on either side matches every layer
    return this.filter { layerIds.contains(-1) || it.layerId == -1 || layerIds.contains(it.layerId) }
}
