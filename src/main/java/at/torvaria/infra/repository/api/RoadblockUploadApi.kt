/*
 * Declares a single POST that uploads closures as a raw JSON string and reads back a map of names
 * to integers. The factory over a caller-supplied OkHttpClient registers two converters, and their
 * order decides which one handles each type.
 */
package at.torvaria.infra.repository.api

import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RoadblockUploadApi {

    /**
     * The Scalars converter would label a String body as plain text, so this header sets the JSON
     * content type.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    @POST("web/api/closures/save")
    fun uploadRoadblocks(@Body json: String): Call<HashMap<String, Int>>

    companion object Factory {
        // The HashMap response is not a scalar type, so Retrofit passes it on to the Gson
        // converter.
        fun create(httpClient: OkHttpClient, baseUrl: String): RoadblockUploadApi {
            // Scalars first so the raw JSON string body is sent unchanged
            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.OTHER)))
                    .baseUrl(baseUrl)
                    .build().create(RoadblockUploadApi::class.java)
        }
    }
}
