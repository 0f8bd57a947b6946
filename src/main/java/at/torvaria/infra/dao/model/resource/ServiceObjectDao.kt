/*
 * Stores service objects in a Room table, keeping each one as serialized JSON next to searchable
 * columns: name, number, description, anchor lat/lng and bounding-box corners. Every read rebuilds
 * objects from that JSON, skips rows that fail to parse, drops repeated ids and filters by layer.
 * Writes go through saveAll, which clears the table and its cache record, inserts fresh rows, and
 * then records cache info under a single key. Geographic lookups accept a row if its anchor point
 * lies inside a box around a position or if its stored bounding box overlaps a box around that
 * position.
 */
package at.torvaria.infra.dao.model.resource

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.baselibrary.databasemanager.CacheInfoDao
import at.torvaria.baselibrary.util.map.GeoUtils
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.serviceobject.ServiceObjectSearch
import at.torvaria.infra.dao.model.serviceobject.filterByLayer

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mapbox.geojson.BoundingBox

import java.util.Date

/**
 * Wraps the Room interface so that callers work with ServiceObject models, while the cache-info
 * bookkeeping inherited from CacheInfoDao shares the same Room DAO.
 */
class ServiceObjectDao(
    var serviceObjectDao: ServiceObjectRoomDao,
    gson: Gson
) : CacheInfoDao(serviceObjectDao, gson) {

    companion object {
        /**
         * Key under which every cache-info save and delete in this class is recorded.
         */
        var CACHE_INFO_KEY = "service_object"
    }


    /**
     * Deletes all [ServiceObject] rows from the database.
     */
    fun deleteAllServiceObjects() {
        serviceObjectDao.deleteAllServiceObjects()
        // Dropping the cache record along with the rows means no cache info is left describing an
        // empty table.
        deleteCacheInfo(CACHE_INFO_KEY)
    }

    /**
     * Delete all [ServiceObject] rows from the database and replaces them with the given [ServiceObject] items.
     */
    fun saveAll(serviceObjects: List<ServiceObject>) {
        // Clearing first makes the table hold exactly the given list, so objects missing from it
        // disappear. It also removes the cache info until the final save below.
        deleteAllServiceObjects()

        serviceObjectDao.insertOrReplaceAll(
            *serviceObjects.map { serviceObject ->
                val boundingBox: BoundingBox? = if (serviceObject.isLineString) {
                    // The bounds start at the opposite infinities so that the first coordinate
                    // overwrites all four.
                    var minLat = Double.POSITIVE_INFINITY
                    var maxLat = Double.NEGATIVE_INFINITY
                    var minLng = Double.POSITIVE_INFINITY
                    var maxLng = Double.NEGATIVE_INFINITY

                    serviceObject.description

                    // Each point widens the running min/max. For example, points (lng 10, lat 47)
                    // and (lng 12, lat 46) give a south-west corner of (10, 46) and a north-east
                    // corner of (12, 47).
                    serviceObject.lineString.coordinates().forEach { point ->

                        if (point.latitude() < minLat) {
                            minLat = point.latitude()
                        }
                        if (point.latitude() > maxLat) {
                            maxLat = point.latitude()
                        }

                        if (point.longitude() < minLng) {
                            minLng = point.longitude()
                        }
                        if (point.longitude() > maxLng) {
                            maxLng = point.longitude()
                        }

                    }

                    // fromLngLats takes west, south, east, north in that order.
                    BoundingBox.fromLngLats(minLng, minLat, maxLng, maxLat)
                } else if (serviceObject.isPolygon) {
                    var minLat = Double.POSITIVE_INFINITY
                    var maxLat = Double.NEGATIVE_INFINITY
                    var minLng = Double.POSITIVE_INFINITY
                    var maxLng = Double.NEGATIVE_INFINITY

                    // Only the first ring is scanned, which is the exterior ring in GeoJSON
                    // polygons.
                    serviceObject.polygon.coordinates()[0].forEach { point ->

                        if (point.latitude() < minLat) {
                            minLat = point.latitude()
                        }
                        if (point.latitude() > maxLat) {
                            maxLat = point.latitude()
                        }

                        if (point.longitude() < minLng) {
                            minLng = point.longitude()
                        }
                        if (point.longitude() > maxLng) {
                            maxLng = point.longitude()
                        }

                    }

                    BoundingBox.fromLngLats(minLng, minLat, maxLng, maxLat)
                } else { null }
                // Objects that are neither line strings nor polygons get null corner columns, so
                // the bounding-box queries never match them. A missing anchor leaves lat and lng
                // null, so the anchor queries never match them either.
                ServiceObjectEntity(
                    id = serviceObject.id,
                    name = serviceObject.name,
                    number = serviceObject.number,
                    description = serviceObject.description,
                    json = gson.toJson(serviceObject),
                    lat = serviceObject.anchorPosition?.lat,
                    lng = serviceObject.anchorPosition?.lng,
                    swLat = boundingBox?.southwest()?.latitude(),
                    swLng = boundingBox?.southwest()?.longitude(),
                    neLat = boundingBox?.northeast()?.latitude(),
                    neLng = boundingBox?.northeast()?.longitude()
                )
            }.toTypedArray()
        )

        // Cache info is written only after the insert completes.
        saveCacheInfo(CACHE_INFO_KEY)
    }

    /**
     * Saves the cache info with the given [date] as its timestamp.
     */
    fun saveCacheInfoWithOldTimestamp(date: Date) {
        // Records the cache entry with a caller-chosen date instead of the current time.
        saveCacheInfo(CACHE_INFO_KEY, date = date)
    }

    /**
     * Returns a specific [ServiceObject] with the given [id] from the database.
     */
    fun findById(id: Int): ServiceObject? {
        // Yields null when no row exists, when its json is null, or when the JSON does not parse.
        return serviceObjectDao.findServiceObjectByKey(id)?.json?.let {
            gson.fromJsonOrNull<ServiceObject>(it)
        }
    }

    /**
     * Returns all [ServiceObject] rows from the database, filtered by [layerIds].
     */
    @Throws(Exception::class)
    fun findAll(layerIds: List<Int>) : List<ServiceObject> {
        // Unparsable rows are skipped, and distinctBy keeps the first object for each id before
        // the layer filter runs.
        return serviceObjectDao.getAllServiceObjects().mapNotNull { entity -> entity.json?.let { gson.fromJsonOrNull<ServiceObject>(it) }}.distinctBy { it.id }.filterByLayer(layerIds)
    }

    /**
     * Returns service objects whose anchor lies around [position] or whose bounding box matches the area around it.
     */
    fun findNear(position: Position, layerIds: List<Int>, distanceInM: Int): List<ServiceObject> {
        // Collects the results of both lookups below so that an object matched by both is gathered
        // once.
        val resultSet = hashSetOf<ServiceObject>()
        // Box around the position computed by GeoUtils and used for the anchor-point test.
        val positionBounds = GeoUtils.boundsAroundPosition(position, distanceInM)
        serviceObjectDao.findServiceObjectByAnchorMarker(
            positionBounds.sw.lat,
            positionBounds.sw.lng,
            positionBounds.ne.lat,
            positionBounds.ne.lng
        ).mapNotNull { entity -> entity.json?.let { gson.fromJsonOrNull<ServiceObject>(it) }}
            .let { resultSet.addAll(it) }

        // The query box corners are the position moved diagonally by distanceInM toward the
        // north-east and the south-west.
        val northeast = GeoUtils.movePosition(position, GeoUtils.Direction.NE, distanceInM)
        val southwest = GeoUtils.movePosition(position, GeoUtils.Direction.SW, distanceInM)
        // A stored box overlaps the query box when its south-west corner is at or below the
        // query's north-east corner and its north-east corner is at or above the query's
        // south-west corner on both axes.
        serviceObjectDao.findServiceObjectInBoundingBox(
            southwest.lat,
            southwest.lng,
            northeast.lat,
            northeast.lng
        ).mapNotNull { entity -> entity.json?.let { gson.fromJsonOrNull<ServiceObject>(it) }}
            .filterNotNull()
            .let { resultSet.addAll(it) }
        // Deduplicates by id whatever equality ServiceObject defines, and then applies the layer
        // filter.
        return resultSet.distinctBy { it.id }.toList().filterByLayer(layerIds)
    }

    /**
     * Searches for service objects in the database from a given [query] string.
     */
    fun find(query: String?, layerIds: List<Int>): List<ServiceObject> {
        // A null query returns nothing. An empty string, by contrast, becomes "%%", which matches
        // any row with a non-null name, number or description.
        if (query == null) {
            return emptyList()
        }

        // Wrapping the query turns it into a substring match; for example, "pump" becomes
        // "%pump%".
        return serviceObjectDao.findServiceObjectAboutQuery("%$query%")
            .mapNotNull { entity -> entity.json?.let { gson.fromJsonOrNull<ServiceObject>(it) }}
            .distinctBy { it.id }
            .filterByLayer(layerIds)
    }

    /**
     * Builds the SQL at runtime because the set of conditions depends on which search fields are
     * filled.
     */
    fun findWithSearchObject(search: ServiceObjectSearch): List<ServiceObject> {
        if (search.isSearchEmpty()) {
            return emptyList()
        }
        var stringQuery = "SELECT * FROM service_object WHERE"
        val sqliteArgs = mutableListOf<Any>()

        // Ids are written into the SQL directly. Without ids, "(id > 0)" still gives the WHERE a
        // condition so that the later AND clauses can be appended.
        stringQuery += if (search.ids.isNotEmpty()) {
            " id in (${search.ids.joinToString(",")})"
        } else {
            " (id > 0)"
        }

        val searchTerm = search.searchTerm
        if (!searchTerm.isNullOrEmpty()) {
            // Splits on runs of spaces, commas and semicolons; for example, "valve, north" yields
            // ["valve", "north"].
            val searchTerms = searchTerm.split("[ ,;]+".toRegex()).filter { !it.isBlank() }
            val searchTermRequests = searchTerms.map {
                "(name LIKE ? OR number LIKE ? OR description LIKE ?)"
            }
            if (searchTermRequests.isNotEmpty()) {
                // Each term must match at least one of the three columns, and every term must
                // match.
                stringQuery += "AND (" + searchTermRequests.joinToString(" AND ") + ")"
            }
            // Adds three arguments per term, in the same order as that term's three placeholders.
            searchTerms.forEach {
                sqliteArgs.add("%$it%")
                sqliteArgs.add("%$it%")
                sqliteArgs.add("%$it%")
            }
        }

        val currentPosition = search.currentPosition
        val maxDistance = search.maxDistance
        // The distance filter applies only when both a position and a maximum distance are given.
        // It repeats the anchor-or-overlap test used by findNear.
        if (maxDistance != null && currentPosition != null) {
            val boundsAroundCurrentPosition = GeoUtils.boundsAroundPosition(currentPosition, maxDistance)

            val northeastMaxDistance = GeoUtils.movePosition(currentPosition, GeoUtils.Direction.NE, maxDistance)
            val southWestMaxDistance = GeoUtils.movePosition(currentPosition, GeoUtils.Direction.SW, maxDistance)

            // anchor position inside the bounds around the current position
            stringQuery += " AND ((lat >= ${boundsAroundCurrentPosition.sw.lat} AND lng >= ${boundsAroundCurrentPosition.sw.lng} AND lat <= ${boundsAroundCurrentPosition.ne.lat} AND lng <= ${boundsAroundCurrentPosition.ne.lng})"

            // bounding box overlapping the area around the current position
            stringQuery += " OR (sw_lat <= ${northeastMaxDistance.lat} AND sw_lng <= ${northeastMaxDistance.lng} AND ne_lat >= ${southWestMaxDistance.lat} AND ne_lng >= ${southWestMaxDistance.lng}))"
        }

        stringQuery += ";" // end query
        // The collected arguments are bound to the ? placeholders in the order they appear.
        val query = SimpleSQLiteQuery(stringQuery, sqliteArgs.toTypedArray())
        // Uses the same decode, dedupe and layer-filter path as the other finders.
        return serviceObjectDao.findServiceObjectBySearch(query).mapNotNull { entity -> entity.json?.let { gson.fromJsonOrNull<ServiceObject>(it) }}.distinctBy { it.id }.filterByLayer(search.layerIds)
    }

    /**
     * Room generates the implementation. It also inherits the cache-info operations used by the
     * base class.
     */
    @Dao
    interface ServiceObjectRoomDao : CacheInfoDao.RoomDao {

        @Query("DELETE FROM service_object")
        fun deleteAllServiceObjects()

        @Query("SELECT * FROM service_object")
        fun getAllServiceObjects(): List<ServiceObjectEntity>

        @Query("SELECT * FROM service_object WHERE id = :id LIMIT 1")
        fun findServiceObjectByKey(id: Int): ServiceObjectEntity?

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        fun insertOrReplaceAll(vararg users: ServiceObjectEntity)

        /**
         * The same pattern is bound to all three placeholders, so a match in any one column
         * returns the row.
         */
        @Query("SELECT * FROM service_object WHERE name like :query OR number like :query OR description like :query")
        fun findServiceObjectAboutQuery(query: String): List<ServiceObjectEntity>

        /**
         * BETWEEN is inclusive, so anchors lying exactly on the box edge are returned.
         */
        @Query("SELECT * FROM service_object WHERE lat between :swLat and :neLat AND lng between :swLng and :neLng")
        fun findServiceObjectByAnchorMarker(swLat: Double, swLng: Double, neLat: Double, neLng: Double): List<ServiceObjectEntity>

        /**
         * Rows with null corner columns never satisfy these comparisons.
         */
        @Query("SELECT * FROM service_object WHERE  (sw_lat <= :neLat AND sw_lng <= :neLng AND ne_lat >= :swLat AND ne_lng >= :swLng)")
        fun findServiceObjectInBoundingBox(swLat: Double, swLng: Double, neLat: Double, neLng: Double): List<ServiceObjectEntity>

        /**
         * Runs the query assembled in findWithSearchObject; the returned columns must map onto
         * ServiceObjectEntity.
         */
        @RawQuery
        fun findServiceObjectBySearch(query: SupportSQLiteQuery) : List<ServiceObjectEntity>

    }

}

/**
 * Parses [json] into [T], returning null if it is not valid JSON for that type.
 */
private inline fun <reified T : Any> Gson.fromJsonOrNull(json: String): T? =
    try {
        // Uses Kotson's reified helper, so the target type comes from T.
        fromJson<T>(json)
    } catch (e: JsonSyntaxException) {
        // Only malformed JSON is turned into null; any other exception propagates to the caller.
        null
    }
