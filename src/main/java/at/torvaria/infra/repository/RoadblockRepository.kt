/*
 * Forwards single-table roadblock operations to RoadblockDao and builds the network strategy that
 * uploads a set of roadblocks in one request. The upload handler first checks the JWT through
 * UserRepository and then loads the roadblocks. It converts each one to a GeoJSON Feature using
 * the Gson held by RoadblockUploadRepository and sends them together as one collection. The
 * listener hears progress before the request and after the roadblocks are marked.
 */
package at.torvaria.infra.repository

import android.app.Application
import at.torvaria.infra.R
import at.torvaria.infra.dao.model.resource.ConfigurationDao
import at.torvaria.infra.dao.model.roadblock.Roadblock
import at.torvaria.infra.dao.model.roadblock.RoadblockDao
import at.torvaria.infra.dao.model.roadblock.RoadblockUploadDto
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.NetworkStrategy
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point

/**
 * Roadblocks in Room and their upload as one GeoJSON feature collection.
 */
class RoadblockRepository(
    val roadblockDao: RoadblockDao,
    val configurationDao: ConfigurationDao,
    val userRepository: UserRepository,
    val trackmanagementRepository: TrackmanagementRepository,
    val roadblockUploadRepository: RoadblockUploadRepository,
    val context: Application
) {

    fun saveOrUpdateRoadblock(roadblock: Roadblock) = roadblockDao.saveOrUpdate(roadblock)

    fun findRoadblocksByIds(ids: List<Int>): List<Roadblock> = roadblockDao.findByIds(ids)

    fun findRoadblockWithStatus(status: Int): List<Roadblock> = roadblockDao.findAllWithStatus(status)

    fun findAllRoadblocks(): List<Roadblock> = roadblockDao.findAll()

    fun deleteRoadblock(id: Int) = roadblockDao.delete(id)

    /**
     * Sends the roadblocks as LineString features (the path as geometry, the other upload fields
     * as properties) and marks them uploaded once the server took them.
     */
    fun uploadRoadblocks(ids: List<Int>, listener: RoadblockUploadListener): NetworkStrategy<RoadblockUploadResult> =
        Storehouse.instance.getNetwork<RoadblockUploadResult>()
            .assembling(object : StrategyHandler.Network<RoadblockUploadResult> {
                override suspend fun loadFromNetwork(adapter: StorhouseAdapter<RoadblockUploadResult>): NetworkResponse<out RoadblockUploadResult> {
                    // This check comes before anything is read, so a failed JWT check ends the
                    // upload without touching the database. Its own error message is passed on
                    // when it has one.
                    val jwtResponse = userRepository.checkJWTExpired().async(adapter.scope).await()
                    if (!jwtResponse.hasData()) {
                        return Response.errorByNetwork(jwtResponse.errorMessage ?: R.string.pleaseAuthenticateForUsingApp)
                    }
                    // Ids with no stored roadblock are left out, so the progress totals and the
                    // returned list count only the roadblocks found.
                    val roadblocks = roadblockDao.findByIds(ids)
                    // The first argument is the number found and the second the number finished.
                    // There are no steps in between because everything goes in one request.
                    listener.progress(roadblocks.size, 0)
                    val features = roadblocks.map { roadblock ->
                        val dto = RoadblockUploadDto(
                            roadblock.path.map { it.getAsUploadDto() },
                            roadblock.startDate.time,
                            roadblock.endDate?.time,
                            roadblock.diversionDescription,
                            roadblock.name,
                            roadblock.description,
                            roadblock.editDate.time,
                            roadblock.openWeekend
                        )
                        // The DTO is turned into a JSON object for the properties, and its path
                        // entry is removed because the path already forms the geometry.
                        val properties = roadblockUploadRepository.gson.toJsonTree(dto).asJsonObject
                        properties.remove("path")
                        // Points are built as (lng, lat), the GeoJSON coordinate order, from the
                        // DTO's converted path.
                        Feature.fromGeometry(LineString.fromLngLats(dto.path.map { Point.fromLngLat(it.lng, it.lat) }), properties)
                    }
                    val response = roadblockUploadRepository.uploadRoadblocks(FeatureCollection.fromFeatures(features))
                        .async(adapter.scope).await()
                    // On failure no roadblock is marked, so all of them keep their status and can
                    // be sent together again.
                    if (!response.hasData()) {
                        return Response.errorByNetwork(response.errorMessage ?: R.string.errorWhenUploadingRoadblocks, response.error)
                    }
                    // All roadblocks are marked together because the single request succeeds or
                    // fails as a whole.
                    roadblocks.forEach {
                        it.workflowStatus = Roadblock.WORKFLOW_STATUS_UPLOADED
                        roadblockDao.saveOrUpdate(it)
                    }
                    listener.progress(roadblocks.size, roadblocks.size)
                    return Response.success(RoadblockUploadResult(roadblocks, context.getString(R.string.roadblockUploadOk)))
                }
            })
            .build()
}
