/*
 * Holds one GeoJSON FeatureCollection as the single field of a body object.
 */
package at.torvaria.infra.dao.model.task

import com.mapbox.geojson.FeatureCollection

data class ContwiseTaskBody (
    var featureCollection: FeatureCollection
)
