/*
 * Maps each GsonModel to a fresh Gson. RESOURCE is delegated to the base library's factory of the
 * same name, and the other models are built here on each call.
 */
package at.torvaria.infra.dao.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mapbox.geojson.GeometryAdapterFactory
import com.mapbox.geojson.gson.GeoJsonAdapterFactory

/**
 * RESOURCE is the base library's RESOURCE configuration; SERVICE_OBJECT reads and writes the
 * GeoJSON types (FeatureCollection bodies, the Feature inside ServiceObject and ContwiseTask).
 */
object GsonFactory {
    fun create(model: GsonModel): Gson = when (model) {
        GsonModel.RESOURCE -> at.torvaria.baselibrary.dao.util.GsonFactory.create(at.torvaria.baselibrary.dao.util.GsonModel.RESOURCE)
        // GeoJsonAdapterFactory covers the GeoJSON object types, and GeometryAdapterFactory reads
        // the Geometry subtypes.
        GsonModel.SERVICE_OBJECT -> GsonBuilder()
            .registerTypeAdapterFactory(GeoJsonAdapterFactory.create())
            .registerTypeAdapterFactory(GeometryAdapterFactory.create())
            .create()
        // Plain Gson defaults, with no custom adapters.
        GsonModel.OTHER -> GsonBuilder().create()
    }
}
