/*
 * Wraps a GeoJSON Feature as a task. Apart from id and the two local protocol ids, every stored
 * task value lives as a named entry in the feature's properties, so the feature is the only store
 * for that data. Getters check for a non-null value first and fall back to null or an empty
 * string. Dates go through the two shared formatters in the companion object, and agents and
 * settings are rebuilt with Gson on each read. Parceling writes id, then the feature as a
 * Serializable, then each optional protocol id as a flag plus value, and CREATOR reads them back
 * in that same order.
 */
package at.torvaria.infra.dao.model.task

import android.os.Parcel
import android.os.Parcelable
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Equality and hash use only the constructor id, not the feature, so two tasks with the same id
 * are equal even when their properties differ; every task built with the default id of -1 compares
 * equal to every other such task.
 */
class ContwiseTask(var id: Int = -1,
                        val feature : Feature,
                        var localStartProtocolId : Int? = null,
                        var localFinishProtocolId : Int? = null
): Parcelable {

    var comment : String?
        get() {
            // An absent key and an explicit JSON null both give null, so callers cannot tell them
            // apart.
            return if (feature.hasNonNullValueForProperty("comment")) {
                feature.getStringProperty("comment")
            } else {
                null
            }
        }
        set(value) {
            // Passing null stores a JSON null under the key rather than removing it, and the
            // getter then reports null.
            feature.addStringProperty("comment", value)
        }

    var creatingDate : Date?
        get() {
            return if (feature.hasNonNullValueForProperty("creatingDate")) {
                // The text must match formatter's pattern of milliseconds plus an ISO offset such
                // as +01:00 or Z; text in any other shape makes SimpleDateFormat.parse throw
                // ParseException out of this getter.
                formatter.parse(feature.getStringProperty("creatingDate"))
            } else {
                null
            }
        }
        set(value) {
            // The date is stored as formatted text, so a round trip keeps only millisecond
            // precision; null writes a JSON null.
            value?.let {
                feature.addStringProperty("creatingDate", formatter.format(value))
            } ?: run {
                feature.addStringProperty("creatingDate", null)
            }
        }

    var creator : String?
        get() {
            // Unlike the other nullable text getters, this one falls back to an empty string, so
            // it never actually returns null.
            return if (feature.hasNonNullValueForProperty("creator")) {
                feature.getStringProperty("creator")
            } else {
                ""
            }
        }
        set(value) {
            feature.addStringProperty("creator", value)
        }

    var currentAgentId : String?
        get() {
            return if (feature.hasNonNullValueForProperty("currentAgentId")) {
                feature.getStringProperty("currentAgentId")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("currentAgentId", value)
        }

    var currentProgressAgentIndex : Int
        get() {
            // Reads the number without a presence check, so it relies on the key being present in
            // the properties.
            return feature.getNumberProperty("currentProgressAgentIndex").toInt()
        }
        set(value) {
            feature.addNumberProperty("currentProgressAgentIndex", value)
        }

    var description : String?
        get() {
            return if (feature.hasNonNullValueForProperty("description")) {
                feature.getStringProperty("description")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("description", value)
        }

    var serverId : Int?
        get() {
            // The server's id is kept under the property key "id", separate from the constructor
            // id that equals, hashCode and the Parcel use.
            return if (feature.hasNonNullValueForProperty("id")) {
                feature.getNumberProperty("id").toInt()
            } else {
                null
            }
        }
        set(value) {
            feature.addNumberProperty("id", value)
        }

    var localId : Int?
        get() {
            // Stored under "localId" in the properties, independent of the constructor id field.
            return if (feature.hasNonNullValueForProperty("localId")) {
                feature.getNumberProperty("localId").toInt()
            } else {
                null
            }
        }
        set(value) {
            feature.addNumberProperty("localId", value)
        }

    var lastEditDate : Date?
        get() {
            return if (feature.hasNonNullValueForProperty("lastEditDate")) {
                formatter.parse(feature.getStringProperty("lastEditDate"))
            } else {
                null
            }
        }
        set(value) {
            value?.let {
                feature.addStringProperty("lastEditDate", formatter.format(value))
            } ?: run {
                feature.addStringProperty("lastEditDate", null)
            }
        }

    var lastModifiedBy : String?
        get() {
            return if (feature.hasNonNullValueForProperty("lastModifiedBy")) {
                feature.getStringProperty("lastModifiedBy")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("lastModifiedBy", value)
        }

    var name : String
        get() {
            return if (feature.hasNonNullValueForProperty("name")) {
                // The empty-string fallback lets the non-null type hold when the key is absent or
                // null.
                feature.getStringProperty("name")
            } else {
                ""
            }
        }
        set(value) {
            feature.addStringProperty("name", value)
        }

    var ownerAgentId : String
        get() {
            return if (feature.hasNonNullValueForProperty("ownerAgentId")) {
                feature.getStringProperty("ownerAgentId")
            } else {
                ""
            }
        }
        set(value) {
            feature.addStringProperty("ownerAgentId", value)
        }

    var parentTaskId : Int?
        get() {
            return if (feature.hasNonNullValueForProperty("parentTaskId")) {
                feature.getNumberProperty("parentTaskId").toInt()
            } else {
                null
            }
        }
        set(value) {
            feature.addNumberProperty("parentTaskId", value)
        }

    var sourceTaskShemaId : Int?
        get() {
            return if (feature.hasNonNullValueForProperty("sourceTaskShemaId")) {
                feature.getNumberProperty("sourceTaskShemaId").toInt()
            } else {
                null
            }
        }
        set(value) {
            feature.addNumberProperty("sourceTaskShemaId", value)
        }

    var state : String
        get() {
            return if (feature.hasNonNullValueForProperty("state")) {
                // An absent state reads as an empty string, which workflowStatusRes maps to its
                // default resource.
                feature.getStringProperty("state")
            } else {
                ""
            }
        }
        set(value) {
            feature.addStringProperty("state", value)
        }

    var svgIconColor : String?
        get() {
            return if (feature.hasNonNullValueForProperty("svgIconColor")) {
                feature.getStringProperty("svgIconColor")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("svgIconColor", value)
        }

    var svgIconId : Int?
        get() {
            return if (feature.hasNonNullValueForProperty("svgIconId")) {
                feature.getNumberProperty("svgIconId").toInt()
            } else {
                null
            }
        }
        set(value) {
            feature.addNumberProperty("svgIconId", value)
        }

    var svgIconMarkerShape : String?
        get() {
            return if (feature.hasNonNullValueForProperty("svgIconMarkerShape")) {
                feature.getStringProperty("svgIconMarkerShape")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("svgIconMarkerShape", value)
        }

    var targetId : Int?
        get() {
            return if (feature.hasNonNullValueForProperty("targetId")) {
                feature.getNumberProperty("targetId").toInt()
            } else {
                null
            }
        }
        set(value) {
            feature.addNumberProperty("targetId", value)
        }

    var targetType : String?
        get() {
            return if (feature.hasNonNullValueForProperty("targetType")) {
                feature.getStringProperty("targetType")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("targetType", value)
        }

    var todoUntil : Date?
        get() {
            return if (feature.hasNonNullValueForProperty("todoUntil")) {
                // Uses the date-only formatter, so the time of day is dropped on write and a read
                // yields midnight in the formatter's time zone.
                todoUntilDateFormatter.parse(feature.getStringProperty("todoUntil"))
            } else {
                null
            }
        }
        set(value) {
            value?.let {
                feature.addStringProperty("todoUntil", todoUntilDateFormatter.format(value))
            } ?: run {
                feature.addStringProperty("todoUntil", null)
            }
        }

    var uuid : String?
        get() {
            return if (feature.hasNonNullValueForProperty("uuid")) {
                feature.getStringProperty("uuid")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("uuid", value)
        }

    var editLink : String?
        get() {
            return if (feature.hasNonNullValueForProperty("editLink")) {
                feature.getStringProperty("editLink")
            } else {
                null
            }
        }
        set(value) {
            feature.addStringProperty("editLink", value)
        }

    var simpleTask : Boolean
        get() {
            // Reads the raw JsonElement and converts it with asBoolean, without a presence check,
            // so the key must hold a boolean-like value.
            return feature.getProperty("simpleTask").asBoolean
        }
        set(value) {
            feature.addBooleanProperty("simpleTask", value)
        }

    val workflowStatusRes: Int
        get() {
            // Matching is exact and case-sensitive against the companion constants; any other
            // text, including an absent state, yields R.string._new.
            return when (state) {
                WORKFLOW_STATUS_OPEN -> {
                    R.string.taskOpen
                }
                WORKFLOW_STATUS_inProgress -> {
                    R.string.taskInProgress
                }
                WORKFLOW_STATUS_FINISHED -> {
                    R.string.taskFinished
                }
                WORKFLOW_STATUS_CLOSED -> {
                    R.string.taskClosed
                }
                else -> {
                    R.string._new
                }
            }
        }

    val ownerAgent: TaskAgent?
        get() {
            // Each access creates a new Gson and a new TaskAgent, so changes to the returned
            // object are not written back to the feature.
            var agent: TaskAgent? = null
            if (feature.hasNonNullValueForProperty("ownerAgent")) {
                try {
                    // A non-object value fails the cast, and a mismatched shape can fail in Gson;
                    // both are swallowed and give null, the same as an absent key.
                    val json: JsonObject = feature.getProperty("ownerAgent") as JsonObject
                    agent = Gson().fromJson(json, TaskAgent::class.java)
                } catch (ignored: Exception) {
                }

            }
            return agent
        }

    val currentAgent: TaskAgent?
        get() {
            // Same pattern as ownerAgent, but read from the "currentAgent" key.
            var agent: TaskAgent? = null
            if (feature.hasNonNullValueForProperty("currentAgent")) {
                try {
                    val json: JsonObject = feature.getProperty("currentAgent") as JsonObject
                    agent = Gson().fromJson(json, TaskAgent::class.java)
                } catch (ignored: Exception) {
                }

            }
            return agent
        }

    val taskSettings: TaskSettings?
        get() {
            var taskSettings: TaskSettings? = null
            // The nested object is stored under "settings", and it is parsed afresh each time the
            // property is read.
            if (feature.hasNonNullValueForProperty("settings")) {
                try {
                    val json: JsonObject = feature.getProperty("settings") as JsonObject
                    taskSettings = Gson().fromJson(json, TaskSettings::class.java)
                } catch (ignored: Exception) {
                }

            }
            return taskSettings
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is check means that an instance of a subclass
        // is never equal to a ContwiseTask.
        if (javaClass != other?.javaClass) return false
        other as ContwiseTask
        return this.id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

    /**
     * Reduces the geometry to one point: a Point keeps its altitude, a LineString uses its first
     * vertex, and a Polygon uses its bbox centre; any other geometry, an empty line or a polygon
     * without a bbox gives null.
     */
    val anchorPosition: Position? get() {
        if (feature != null && feature.geometry() != null) {
            if (feature.geometry() is Point) {
                val point: Point = feature.geometry() as Point
                return Position(point.latitude(), point.longitude(), point.altitude())
            } else if (feature.geometry() is LineString) {
                val lineString: LineString = feature.geometry() as LineString
                if (lineString.coordinates() != null && lineString.coordinates().size > 0) {
                    // Only the first vertex is used, and without altitude: a line from (48.0,
                    // 16.0) to (49.0, 17.0) anchors at (48.0, 16.0).
                    return Position(lineString.coordinates().get(0).latitude(), lineString.coordinates().get(0).longitude())
                }
            } else if (feature.geometry() is Polygon) {
                val polygon: Polygon = feature.geometry() as Polygon
                // Centre of the polygon's bounding box
                polygon.bbox()?.let {
                    // bbox() returns the box the GeoJSON carried and computes nothing, e.g.
                    // southwest (48.0, 16.0) and northeast (48.2, 16.4) give (48.1, 16.2).
                    return Position((it.southwest().latitude() + it.northeast().latitude()) / 2.0, (it.southwest().longitude() + it.northeast().longitude()) / 2.0)
                }
            }
        }
        return null
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        // Relies on Feature being Serializable; the whole feature with all its properties travels
        // as one serialized object.
        out.writeSerializable(feature)

        // Each nullable id is written as a flag, 1 for present and 0 for absent, followed by the
        // value only when present; createFromParcel checks the flag before reading, so this write
        // order must match the read order exactly.
        localStartProtocolId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run {
            out.writeInt(0)
        }

        localFinishProtocolId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run {
            out.writeInt(0)
        }
    }

    companion object {
        /**
         * These are the state values that workflowStatusRes recognises; the comparison is
         * case-sensitive.
         */
        val WORKFLOW_STATUS_OPEN = "open"
        val WORKFLOW_STATUS_inProgress = "inProgress"
        val WORKFLOW_STATUS_FINISHED = "finished"
        val WORKFLOW_STATUS_CLOSED = "closed"

        val REMINDER_STATE_OVERDUE = "overdue" // "today", "tomorrow", "inTwoDay", "inSevenDay", "overdue"
        val REMINDER_STATE_TODAY = "today"
        val REMINDER_STATE_TOMORROW = "tomorrow"
        val REMINDER_STATE_IN_2D = "inTwoDay"
        val REMINDER_STATE_IN_7D = "inSevenDay"


        @JvmField
        val CREATOR: Parcelable.Creator<ContwiseTask> = object : Parcelable.Creator<ContwiseTask> {

            override fun createFromParcel(parcel: Parcel) : ContwiseTask {
                // Arguments are evaluated left to right, which reproduces the write order: id,
                // feature, then the flag and optional value for each protocol id.
                return ContwiseTask(
                        parcel.readInt(),
                    parcel.readSerializable() as Feature,
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readInt()
                    },
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcel.readInt()
                    }
                )
            }

            override fun newArray(size: Int): Array<ContwiseTask?> {
                // Returns an array of nulls of the requested size, as the Parcelable.Creator
                // contract asks.
                return arrayOfNulls(size)
            }
        }

        var formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        var todoUntilDateFormatter = SimpleDateFormat("yyyy-MM-dd")
    }


}
