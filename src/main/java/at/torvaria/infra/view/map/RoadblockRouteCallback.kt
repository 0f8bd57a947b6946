/*
 * Handles the reply to a directions request for a roadblock and extends the view's roadblock line.
 * The view's lineLayerLocationList is shared state that grows with each reply. On failure or an
 * empty reply the requested location itself is appended; on success the points of the first route
 * are appended instead. Either way the whole list is rebuilt into one LineString, stored under
 * "roadblock" in the roadblock bundle, and redrawn through update.
 */
package at.torvaria.infra.view.map

import at.torvaria.baselibrary.dao.model.map.Position
import at.torvaria.infra.view.map.bundle.InfraMapboxBundle

import com.mapbox.api.directions.v5.models.DirectionsResponse
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RoadblockRouteCallback(private val view: ServiceObjectMapView, private val location: Position) :
    Callback<DirectionsResponse> {

    override fun onFailure(call: Call<DirectionsResponse>, t: Throwable) {
        view.lineLayerLocationList.add(location)

        // Point.fromLngLat takes longitude first, the reverse of Position's lat/lng order. With
        // two stored points, for example, a failure appends the location as a third, and the line
        // gains a straight segment to it.
        val rt = LineString.fromLngLats(view.lineLayerLocationList.map {
            Point.fromLngLat(it.lng, it.lat)
        })

        val feature: Feature = Feature.fromGeometry(rt)
        // If the bundle list is missing or its roadblock entry is not an InfraMapboxBundle,
        // nothing is stored, yet update still runs whenever the list exists.
        view.mapboxBundleList?.also {
            (it.mapboxBundleList["roadblock"] as? InfraMapboxBundle)?.also { bundle ->
                bundle.put("roadblock", feature.asSuitableInfraFeature)
            }
        }
        view.mapboxBundleList?.update("roadblock")
    }

    override fun onResponse(call: Call<DirectionsResponse>, response: Response<DirectionsResponse>) {
        // A null body or zero routes is treated like a failure and adds a straight segment to the
        // location.
        if (response.body() == null || response.body()!!.routes().size < 1) {
            view.lineLayerLocationList.add(location)

            val rt = LineString.fromLngLats(view.lineLayerLocationList.map {
                Point.fromLngLat(it.lng, it.lat)
            })

            val feature: Feature = Feature.fromGeometry(rt)
            view.mapboxBundleList?.also {
                (it.mapboxBundleList["roadblock"] as? InfraMapboxBundle)?.also { bundle ->
                    bundle.put("roadblock", feature.asSuitableInfraFeature)
                }
            }
            view.mapboxBundleList?.update("roadblock")
        } else {
            // Retrieve and draw the first route.
            val currentRoute = response.body()!!.routes()[0]

            // The precision 6 must match the polyline encoding of the response; a mismatch scales
            // every coordinate by a power of ten.
            val line = LineString.fromPolyline(currentRoute.geometry()!!, 6)
            // All decoded route points are appended in order, so successive replies chain their
            // routes into one line.
            view.lineLayerLocationList.addAll(line.coordinates().map { p ->
                Position(
                    lat = p.latitude(),
                    lng = p.longitude()
                )
            })

            val rt = LineString.fromLngLats(view.lineLayerLocationList.map {
                Point.fromLngLat(it.lng, it.lat)
            })

            val feature: Feature = Feature.fromGeometry(rt)
            view.mapboxBundleList?.also {
                (it.mapboxBundleList["roadblock"] as? InfraMapboxBundle)?.also { bundle ->
                    bundle.put("roadblock", feature.asSuitableInfraFeature)
                }
            }
            view.mapboxBundleList?.update("roadblock")
        }
    }

}
