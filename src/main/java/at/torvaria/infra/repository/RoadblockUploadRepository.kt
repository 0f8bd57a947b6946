/*
 * Uploads a collection of roadblock map features and reports how many server entries the upload
 * changed. Each call builds a storehouse network session, and its network handler serializes the
 * features, sends them through the upload API and turns the reply into a success or an error.
 */
package at.torvaria.infra.repository

import android.content.Context

import at.torvaria.baselibrary.oldcacheabletool.CacheableRepository
import at.torvaria.infra.R
import at.torvaria.infra.repository.api.RoadblockUploadApi
import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StorhouseAdapter
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.error.StorehouseError
import at.torvaria.library.storehouse.logger.AutoLogInfo
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.session.NetworkSession
import at.torvaria.library.storehouse.session.SessionIdentifier
import at.torvaria.library.storehouse.strategy.NetworkStrategy

import com.google.gson.Gson
import com.mapbox.geojson.FeatureCollection

import mu.KLogging

import retrofit2.HttpException
import retrofit2.awaitResponse

/**
 * The argument passed to the base class multiplies out to 1,209,600,000, which is fourteen days
 * counted in milliseconds.
 */
class RoadblockUploadRepository(val apiService: RoadblockUploadApi,
                                val gson: Gson,
                                val context: Context) : CacheableRepository(60 * 60 * 24 * 1000 * 14L) {
    fun uploadRoadblocks(roadblocks: FeatureCollection): NetworkStrategy<Int> {
        val storehouse = Storehouse.getInstance()
        // Each call gets a new session with a fresh identifier, taking its context, overseer and
        // preferences from the storehouse singleton.
        val networkSession = NetworkSession<Int>(SessionIdentifier(), storehouse.context, null,
                AutoLogInfo(), storehouse.shOverseer, storehouse.pref)
        return networkSession.assembling(object : StrategyHandler.Network<Int> {
            override suspend fun loadFromNetwork(adapter: StorhouseAdapter<Int>): NetworkResponse<out Int> {
                val body = roadblocks.toJson()
                // awaitResponse returns the reply even for non-2xx statuses, so the status is
                // checked below.
                val request = apiService.uploadRoadblocks(body).awaitResponse()

                return if (request.isSuccessful) {
                    val json = request.body()
                    // A 2xx reply succeeds only if its body holds affectedEntries; an empty body
                    // or a missing key gives an error with no cause attached.
                    if (json != null && json.containsKey("affectedEntries")) {
                        Response.success(json["affectedEntries"]!!)
                    } else {
                        Response.errorByNetwork(R.string.errorWhenUploadingRoadblocks)
                    }
                } else {
                    // Wrapping the response in an HttpException keeps its status code with the
                    // error.
                    Response.errorByNetwork(R.string.errorWhenUploadingRoadblocks,
                            StorehouseError.LoadFromNetworkFailed(HttpException(request)))
                }
            }
        }).build()
    }

    companion object : KLogging()
}
