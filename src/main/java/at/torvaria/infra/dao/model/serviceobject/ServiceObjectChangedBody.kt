/*
 * Bundles changed features, deleted object ids and a date for one change message.
 */
package at.torvaria.infra.dao.model.serviceobject

import com.mapbox.geojson.FeatureCollection

data class ServiceObjectChangedBody(
    var featureCollection: FeatureCollection,
    var deletedIds: List<Int>,
    var date: Long
)
