/*
 * Declares the upload calls for protocols, protocol collections and media files, with a factory
 * over a caller-supplied OkHttpClient and the GsonModel.OTHER Gson. Protocol data goes out as a
 * pre-serialized JSON string inside a form field, next to the apiKey and editApiKey fields. Files
 * go out as multipart requests whose parts the caller builds as RequestBody values, and the server
 * answers with the resulting Medium list.
 */
package at.torvaria.infra.repository.api

import android.content.Context
import at.torvaria.infra.dao.model.medium.Medium
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ProtocolUploadApi {

    /**
     * Form-encoded: the three fields are URL-encoded into the request body, so json is a string
     * here and not an object Gson serializes.
     */
    @FormUrlEncoded
    @POST("trackmanagement/api/ProtocolEdit.action")
    fun uploadProtocols(@Field("apiKey") apiKey: String, @Field("editApiKey") editApiKey: String, @Field("json") json: String): Call<Map<String, List<Int>>>

    /**
     * Same form layout as uploadProtocols, but the response maps each key to a single Int rather
     * than a list.
     */
    @FormUrlEncoded
    @POST("trackmanagement/api/ProtocolCollectionEdit.action")
    fun uploadProtocolCollection(@Field("apiKey") apiKey: String, @Field("editApiKey") editApiKey: String, @Field("json") json: String): Call<Map<String, Int>>

    /**
     * This path has no trackmanagement prefix, so it resolves directly under the base URL.
     */
    @Multipart
    @POST("api/MediumEdit.action")
    fun uploadFile(@Part file: MultipartBody.Part,
                   @Part("name") name: RequestBody,
                   @Part("apiKey") apiKey: RequestBody,
                   @Part("editApiKey") editApiKey: RequestBody,
                   @Part("mediumId") id: RequestBody,
                   @Part("foreignId") foreignId: RequestBody,
                   @Part("position.lat") lat: RequestBody,
                   @Part("position.lng") lng: RequestBody,
                   @Part("mediumStatus") state: RequestBody,
                   @Part("thumbnailSize") thumbnailSize: RequestBody,
                   @Part("mediumSize") mediumSize: RequestBody,
                   @Part("locale") locale: RequestBody): Call<List<Medium>>


    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String, context: Context): ProtocolUploadApi {
            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.OTHER)))
                    .baseUrl(baseUrl)
                    .build()
                    .create(ProtocolUploadApi::class.java)
        }
    }
}
