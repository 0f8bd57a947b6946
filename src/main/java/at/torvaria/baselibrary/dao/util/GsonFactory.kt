/*
 * Builds Gson instances for each GsonModel, adding custom JSON handling for Uri, GeoObject and
 * Bookmark values. create picks what to register by model. GEO_OBJECT, RESOURCE, CONFIG and
 * BOOKMARK all get the Uri and GeoObject adapters, and BOOKMARK also gets the Bookmark reader.
 * CONTWISE2 only sets a date format, and DEFAULT stays plain. GeoObjects are read by their "type"
 * field into a Marker or a Polyline, and written back as JSON that the same reader can route
 * again. The Bookmark reader parses two fields that hold JSON text, each with its own fresh Gson.
 */
package at.torvaria.baselibrary.dao.util

import android.net.Uri
import at.torvaria.baselibrary.dao.model.Bookmark
import at.torvaria.baselibrary.dao.model.map.GeoObject
import at.torvaria.baselibrary.dao.model.map.Marker
import at.torvaria.baselibrary.dao.model.map.Polygon
import at.torvaria.baselibrary.dao.model.map.Polyline
import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.dao.model.map.PositionBounds
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.baselibrary.util.map.PolylineUtils
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.get
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.put
import com.github.salomonbrys.kotson.registerTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.UUID

object GsonFactory {
    /**
     * Each call starts from a new GsonBuilder and returns a new Gson, so adapters never carry over
     * between models.
     */
    fun create(model: GsonModel): Gson {
        val builder = GsonBuilder()
        when (model) {
            GsonModel.GEO_OBJECT -> {
                createGeoObjectTypeAdapter(builder)
            }
            // RESOURCE gets exactly the same adapters as GEO_OBJECT and CONFIG.
            GsonModel.RESOURCE -> {
                createGeoObjectTypeAdapter(builder)
            }
            GsonModel.CONTWISE2 -> {
                // With this pattern, dates are read and written as year-month-day, a space, then
                // hours:minutes:seconds on a 24-hour clock.
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss")
            }
            GsonModel.CONFIG -> {
                createGeoObjectTypeAdapter(builder)
            }
            GsonModel.BOOKMARK -> {
                createGeoObjectTypeAdapter(builder)
                createBookmarkTypeAdapter(builder)
            }
            // DEFAULT registers nothing, so every type goes through Gson's built-in reflective
            // handling.
            GsonModel.DEFAULT -> {}
        }
        return builder.create()
    }

    /**
     * Registers only a deserializer for Bookmark, so this builder changes how bookmarks are read.
     */
    private fun createBookmarkTypeAdapter(builder: GsonBuilder) {
        builder.registerTypeAdapter<Bookmark> {
            deserialize {
                // A JSON null yields a null Bookmark rather than an exception.
                if (it.json.isJsonNull) { null }
                else {
                    with (it.json.asJsonObject) {
                        // Missing numeric fields fall back to -1 and missing id lists fall back to
                        // empty lists. Keys such as pointStart are checked with has() before they
                        // are read.
                        val pointStart = if (has("pointStart")) it.json["pointStart"].asInt else -1
                        // Each array element is read as a Long, so [3, 7] becomes [3L, 7L].
                        val linkedResourceId = if (has("linkedResourceId")) it.json["linkedResourceId"].asJsonArray.map { it.asLong } else arrayListOf()
                        val pointEnd = if (has("pointEnd")) it.json["pointEnd"].asInt else -1
                        val geoObjectStart = if (has("geoObjectStart")) it.json["geoObjectStart"].asInt else -1
                        val watchListId = if (has("watchListId")) it.json["watchListId"].asJsonArray.map { it.asLong } else arrayListOf()
                        // Unlike the other fields, hashLink is read without a has() check, so the
                        // key must be present.
                        val hashLink = it.json["hashLink"].asString
                        val routeResourceId = if (has("routeResourceId")) it.json["routeResourceId"].asLong else -1L
                        // "additional" holds JSON as a string, not as a nested object, so it is
                        // unpacked in a second parsing step.
                        val additionalJson = if (has("additional")) it.json["additional"].asString else null
                        val additional = if (null != additionalJson) {
                            // This plain Gson has none of the custom adapters, so
                            // AdditionalBookmark is filled by reflection alone.
                            val jsonGson = GsonBuilder().create()
                            jsonGson.fromJson<Bookmark.AdditionalBookmark>(additionalJson)
                        } else null
                        val geoObjectEnd = if (has("geoObjectEnd")) it.json["geoObjectEnd"].asInt else -1
                        // highLightResource is also JSON embedded in a string. When the key is
                        // absent, the Bookmark gets an empty list.
                        val highLightResourceJson = if (has("highLightResource")) it.json["highLightResource"].asString else null
                        val highLightResource = arrayListOf<Resource>()
                        if (null != highLightResourceJson) {
                            // This inner builder gets the Uri and GeoObject adapters before the
                            // resource list is parsed, so those types inside it are read the same
                            // way as elsewhere.
                            val jsonGsonBuilder = GsonBuilder()
                            createGeoObjectTypeAdapter(jsonGsonBuilder)
                            val jsonGson = jsonGsonBuilder.create()
                            highLightResource.addAll(jsonGson.fromJson<List<Resource>>(highLightResourceJson))
                        }
                        // Arguments are positional, so this order must match the Bookmark
                        // constructor, including geoObjectEnd coming last.
                        Bookmark(pointStart, linkedResourceId, pointEnd, geoObjectStart, watchListId, hashLink, routeResourceId, additional, highLightResource, geoObjectEnd)
                    }
                }
            }
        }
    }

    /**
     * Adds the Uri and GeoObject adapters to the given builder. It is called once per builder,
     * including the inner builder used for highlighted resources.
     */
    private fun createGeoObjectTypeAdapter(builder: GsonBuilder) {
        // uri
        builder.registerTypeAdapter<Uri> {
            deserialize {
                // A Uri is read from its string form and written with toString, so it round-trips
                // as a plain JSON string.
                Uri.parse(it.json.asString)
            }
            serialize {
                JsonPrimitive(it.src.toString())
            }
        }

        // geoobject
        builder.registerTypeAdapter<GeoObject> {
            deserialize {
                if (it.json.isJsonNull) { null }
                else {
                    // "type" is required and is compared exactly below. Only "point" and
                    // "linestring" get real parsing.
                    val type = it.json["type"].asString
                    val asJsonObject = it.json.asJsonObject
                    // The identifier comes from "id" first, then "identifier", and otherwise from
                    // a new random UUID. An object with neither key gets a different id every time
                    // it is parsed.
                    val identifier = if (asJsonObject.has("id")) {
                        // Primitive ids are read as their plain text, so "abc" becomes "abc" and
                        // a numeric 42 becomes "42". Other JSON values keep their JSON form.
                        if (it.json["id"].isJsonPrimitive) it.json["id"].asString else it.json["id"].toString()
                    } else if (asJsonObject.has("identifier")) {
                        if (it.json["identifier"].isJsonPrimitive) it.json["identifier"].asString else it.json["identifier"].toString()
                    } else {
                        UUID.randomUUID().toString()
                    }
                    // Any other type value, including a different letter case, falls through to
                    // the default Marker at the end.
                    if (type=="point") {
                        // A point may come in two layouts: a "position" object with lng/lat/alt,
                        // or a "coordinates" array whose first entry has x/y/z. Here lng is passed
                        // as x and lat as y.
                        if (asJsonObject.has("position")) {
                            Marker(identifier,
                                    Position.fromXYZ(it.json["position"]["lng"].asDouble, it.json["position"]["lat"].asDouble, it.json["position"]["alt"].asDouble),
                                    if (asJsonObject.has("svgStartIconColor")) it.json["svgStartIconColor"].asString else null,
                                    if (asJsonObject.has("svgStartIconMarkerShape")) it.json["svgStartIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgStartIconId")) it.json["svgStartIconId"].asLong else null,
                                    if (asJsonObject.has("startIcon")) it.json["startIcon"].asString else null).run {
                                // run { this } returns the Marker unchanged.
                                this
                            }
                        } else {
                            // Only coordinates[0] is used, so any further points in the array are
                            // ignored.
                            Marker(identifier,
                                    Position.fromXYZ(it.json["coordinates"][0]["x"].asDouble, it.json["coordinates"][0]["y"].asDouble, it.json["coordinates"][0]["z"].asDouble),
                                    if (asJsonObject.has("svgStartIconColor")) it.json["svgStartIconColor"].asString else null,
                                    if (asJsonObject.has("svgStartIconMarkerShape")) it.json["svgStartIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgStartIconId")) it.json["svgStartIconId"].asLong else null,
                                    if (asJsonObject.has("startIcon")) it.json["startIcon"].asString else null).run {
                                this
                            }
                        }
                    } else if (type=="linestring") {
                        // Bounds are required for a linestring. Each corner is passed y before x,
                        // which matches the serializer below writing lat as y and lng as x.
                        val bounds = PositionBounds.from(it.json["bounds"]["sw"]["y"].asDouble, it.json["bounds"]["sw"]["x"].asDouble, it.json["bounds"]["ne"]["y"].asDouble, it.json["bounds"]["ne"]["x"].asDouble)
                        // The encoded-string form is tried first. Gson's asString also accepts a
                        // one-element array holding a string, which is the shape the serializer
                        // writes, so round-tripped polylines take this branch. An array with
                        // several elements makes asString throw IllegalStateException, which leads
                        // to the catch branch.
                        try {
                            // Missing styling keys get defaults: strokeColor "#000000", bezier
                            // false, strokeOpacity 100 and lineWidth 5.
                            Polyline(identifier,
                                    it.json["coordinates"].asString,
                                    bounds,
                                    if (asJsonObject.has("strokeColor")) it.json["strokeColor"].asString else "#000000",
                                    if (asJsonObject.has("bezier")) it.json["bezier"].asBoolean else false,
                                    if (asJsonObject.has("strokeOpacity")) it.json["strokeOpacity"].asInt else 100,
                                    if (asJsonObject.has("lineWidth")) it.json["lineWidth"].asInt else 5,
                                    if (asJsonObject.has("svgStartIconColor")) it.json["svgStartIconColor"].asString else null,
                                    if (asJsonObject.has("svgStartIconMarkerShape")) it.json["svgStartIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgStartIconId")) it.json["svgStartIconId"].asLong else null,
                                    if (asJsonObject.has("startIcon")) it.json["startIcon"].asString else null,
                                    if (asJsonObject.has("svgMiddleIconColor")) it.json["svgMiddleIconColor"].asString else null,
                                    if (asJsonObject.has("svgMiddleIconMarkerShape")) it.json["svgMiddleIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgMiddleIconId")) it.json["svgMiddleIconId"].asLong else null,
                                    if (asJsonObject.has("middleIcon")) it.json["middleIcon"].asString else null,
                                    if (asJsonObject.has("svgEndIconColor")) it.json["svgEndIconColor"].asString else null,
                                    if (asJsonObject.has("svgEndIconMarkerShape")) it.json["svgEndIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgEndIconId")) it.json["svgEndIconId"].asLong else null,
                                    if (asJsonObject.has("endIcon")) it.json["endIcon"].asString else null)
                        } catch (e: IllegalStateException) {
                            // coordinates given as an array of points instead of an encoded string
                            Polyline(identifier,
                                    it.json["coordinates"].asJsonArray.map {
                                        // Every point object must have x, y and z, in the same
                                        // order used for markers: x as lng and y as lat.
                                        Position.fromXYZ(it["x"].asDouble, it["y"].asDouble, it["z"].asDouble)
                                    }.toMutableList(),
                                    bounds,
                                    if (asJsonObject.has("strokeColor")) it.json["strokeColor"].asString else "#000000",
                                    if (asJsonObject.has("bezier")) it.json["bezier"].asBoolean else false,
                                    if (asJsonObject.has("strokeOpacity")) it.json["strokeOpacity"].asInt else 100,
                                    if (asJsonObject.has("lineWidth")) it.json["lineWidth"].asInt else 5,
                                    if (asJsonObject.has("svgStartIconColor")) it.json["svgStartIconColor"].asString else null,
                                    if (asJsonObject.has("svgStartIconMarkerShape")) it.json["svgStartIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgStartIconId")) it.json["svgStartIconId"].asLong else null,
                                    if (asJsonObject.has("startIcon")) it.json["startIcon"].asString else null,
                                    if (asJsonObject.has("svgMiddleIconColor")) it.json["svgMiddleIconColor"].asString else null,
                                    if (asJsonObject.has("svgMiddleIconMarkerShape")) it.json["svgMiddleIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgMiddleIconId")) it.json["svgMiddleIconId"].asLong else null,
                                    if (asJsonObject.has("middleIcon")) it.json["middleIcon"].asString else null,
                                    if (asJsonObject.has("svgEndIconColor")) it.json["svgEndIconColor"].asString else null,
                                    if (asJsonObject.has("svgEndIconMarkerShape")) it.json["svgEndIconMarkerShape"].asString else null,
                                    if (asJsonObject.has("svgEndIconId")) it.json["svgEndIconId"].asLong else null,
                                    if (asJsonObject.has("endIcon")) it.json["endIcon"].asString else null)
                        }
                    } else {
                        // Unknown types become a Marker at a default Position with "default.png",
                        // and the rest of the JSON is ignored.
                        Marker(identifier, Position(), "default.png")
                    }
                }
            }
            serialize {
                // Branches are checked in order, and the first matching subtype decides the
                // output.
                when (it.src) {
                    is Polyline -> {
                        val coordinates = JsonArray().apply {
                            // The positions are written as a one-element array holding the encoded
                            // string from PolylineUtils. The reader's asString path accepts
                            // exactly this shape.
                            this.add(PolylineUtils.createEncodings((it.src as Polyline).positions))
                        }
                        val ne = JsonObject().apply {
                            // Corners are written as x = lng, y = lat and z = alt, the mirror of
                            // how the reader passes sw and ne to PositionBounds.from.
                            addProperty("x", (it.src as Polyline).bounds.ne.lng)
                            addProperty("y", (it.src as Polyline).bounds.ne.lat)
                            addProperty("z", (it.src as Polyline).bounds.ne.alt)
                        }
                        val sw = JsonObject().apply {
                            addProperty("x", (it.src as Polyline).bounds.sw.lng)
                            addProperty("y", (it.src as Polyline).bounds.sw.lat)
                            addProperty("z", (it.src as Polyline).bounds.sw.alt)
                        }
                        val bounds = JsonObject().apply {
                            add("sw", sw)
                            add("ne", ne)
                        }
                        // Only this subset of fields is written; the icons go out under the names
                        // the reader reads (startIcon, middleIcon, endIcon).
                        jsonObject(
                                "identifier" to (it.src as Polyline).identifier,
                                "type" to "linestring",
                                "bounds" to bounds,
                                "startIcon" to (it.src as Polyline).startIcon,
                                "middleIcon" to (it.src as Polyline).middleIcon,
                                "endIcon" to (it.src as Polyline).endIcon,
                                "coordinates" to coordinates,
                                "strokeColor" to (it.src as Polyline).strokeColor,
                                "strokeOpacity" to (it.src as Polyline).strokeOpacity
                        )
                    }
                    is Polygon -> {
                        // Polygon and any other subtype are written as an empty object {}.
                        jsonObject()
                    }
                    is Marker -> {
                        // context.serialize uses the runtime class Marker, and the adapter here is
                        // registered for GeoObject. Gson's reflective output for Marker is
                        // therefore produced, and this serializer is not entered again.
                        val marker = it.context.serialize(it.src).apply {
                            if (this is JsonObject) {
                                // The "point" tag lets the reader above route the object back into
                                // its Marker branch. It is only added when the reflective result
                                // is a JSON object.
                                put("type" to "point")
                            }
                        }
                        marker
                    }
                    else -> {
                        jsonObject()
                    }
                }
            }
        }
    }
}
