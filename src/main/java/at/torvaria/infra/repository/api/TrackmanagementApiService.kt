/*
 * Declares the service-object calls: pictograms, the mobile signs script bundle, change tracking
 * and the positions feature collection, with a factory over a caller-supplied OkHttpClient. Parsed
 * responses go through the GsonModel.SERVICE_OBJECT Gson, while the script bundle bypasses
 * conversion.
 */
package at.torvaria.infra.repository.api

import at.torvaria.infra.dao.model.mandator.Pictogram
import at.torvaria.infra.dao.model.serviceobject.ServiceObjectChangedBody
import at.torvaria.infra.dao.model.serviceobject.ServiceObjectChangedRequestBody
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.DEFAULT_LANG
import com.mapbox.geojson.FeatureCollection
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TrackmanagementApiService {

    /**
     * The response is keyed by string, with one Pictogram per key.
     */
    @GET("trackmanagement/api/ServiceObject.action?GetMandatorPictograms=action")
    fun getPictograms(@Query("apiKey") apiKey: String, @Query("search.language") language: String = DEFAULT_LANG): Call<Map<String, Pictogram>>

    /**
     * Retrofit returns ResponseBody without a converter, so the caller reads the script bytes and
     * must close the body.
     */
    @GET("js-bundles/tm_signs_mobile/bundle.js")
    fun getMobileSignsBundle(): Call<ResponseBody>

    /**
     * The changes request is a JSON POST instead of the query-string style used by the other
     * calls.
     */
    @POST("web/internal/trackmanagement/serviceobject/changed")
    fun getServicePositionsChanged(@Body serviceObjectsChangedRequestBody: ServiceObjectChangedRequestBody): Call<ServiceObjectChangedBody>

    /**
     * A null memberGroup is left out of the URL entirely, because Retrofit skips null query
     * values; awisSustainerId is sent only when a value is given.
     */
    @GET("trackmanagement/api/ServiceObject.action?GetServiceObjects=action")
    fun getServicePositions(@Query("apiKey") apiKey: String,
                            @Query("awisSustainerId") memberGroup: String? = null,
                            @Query("search.language") language: String = DEFAULT_LANG,
    ): Call<FeatureCollection>


    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String): TrackmanagementApiService {

            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.SERVICE_OBJECT)))
                    .baseUrl(baseUrl)
                    .build()
                    .create(TrackmanagementApiService::class.java)
        }
    }
}
