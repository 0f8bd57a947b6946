/*
 * Checks that the SERVICE_OBJECT Gson from GsonFactory turns service objects with mediums, tasks
 * with local protocol links, and GeoJSON feature collections into JSON and back without loss.
 * Kotson's reified fromJson reads each value back, and equals compares it with the original.
 */
package at.torvaria.infra.dao.util

import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.model.medium.MediumType
import at.torvaria.infra.dao.model.serviceobject.ServiceObject
import at.torvaria.infra.dao.model.task.ContwiseTask
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import org.junit.Assert.assertEquals
import org.junit.Test

class GsonFactoryTest {

    private val gson = GsonFactory.create(GsonModel.SERVICE_OBJECT)

    @Test
    fun serviceObjectsTasksAndFeatureCollectionsSurviveAJsonRoundTrip() {
        // The ring is closed, with its first and last points equal, as a GeoJSON polygon ring
        // requires.
        val ring = listOf(Point.fromLngLat(11.0, 47.0), Point.fromLngLat(11.1, 47.0), Point.fromLngLat(11.1, 47.1), Point.fromLngLat(11.0, 47.0))
        val serviceObject = ServiceObject(
            Feature.fromGeometry(Polygon.fromLngLats(listOf(ring)), JsonObject().apply { addProperty("id", 3); addProperty("name", "Becken") }),
            listOf(Medium(1, "Foto", "a.jpg", "https://maps.example/", MediumType.values().first()))
        )
        val objectBack = gson.fromJson<ServiceObject>(gson.toJson(serviceObject))
        // The feature and the mediums are compared as a pair, so both must survive.
        assertEquals(serviceObject.feature to serviceObject.mediums, objectBack.feature to objectBack.mediums)

        // The point has an altitude of 600, to check that a third coordinate survives.
        val task = ContwiseTask(7, Feature.fromGeometry(Point.fromLngLat(11.0, 47.0, 600.0), JsonObject().apply { addProperty("name", "Mähen") }),
            localFinishProtocolId = 2)
        val taskBack = gson.fromJson<ContwiseTask>(gson.toJson(task))
        // The unset localStartProtocolId must come back as null, and the set localFinishProtocolId
        // as 2.
        assertEquals(listOf(task.feature, 7, null, 2), listOf(taskBack.feature, taskBack.id, taskBack.localStartProtocolId, taskBack.localFinishProtocolId))

        val body = FeatureCollection.fromFeatures(listOf(serviceObject.feature, task.feature))
        // A collection holding a polygon and a point with altitude must equal itself after the
        // round trip.
        assertEquals(body, gson.fromJson<FeatureCollection>(gson.toJson(body)))
    }
}
