/*
 * Declares the read calls for mandator configuration, resources by id and the icon list, with a
 * factory over a caller-supplied OkHttpClient. Responses are parsed with the Gson that GsonFactory
 * builds for GsonModel.RESOURCE.
 */
package at.torvaria.infra.repository.api

import at.torvaria.baselibrary.dao.model.icon.Icon
import at.torvaria.baselibrary.dao.model.resource.Resource
import at.torvaria.infra.dao.model.mandator.Mandator
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.DEFAULT_LANG
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ResourceApiService {

    /**
     * The action selector is fixed in the path; apiKey and the language are added as query
     * parameters, and the language falls back to DEFAULT_LANG.
     */
    @GET("frontend/mandator/json/Mandator.action?LoadMandatorConfig=action")
    fun loadMandatorConfig(@Query("apiKey") apiKey: String, @Query("search.language") language: String = DEFAULT_LANG): Call<Mandator>

    /**
     * Although it looks up a single resourceId, the response is parsed as a list.
     */
    @GET("frontend/resource/json/Resource.action?LoadResource=action")
    fun loadResourceById(@Query("apiKey") apiKey: String,
                         @Query("resourceId") resourceId: Int,
                         @Query("search.language") language: String = DEFAULT_LANG): Call<List<Resource>>

    /**
     * Unlike the other two calls, this one takes no apiKey or language.
     */
    @GET("web/internal/icon/list/infra")
    fun loadIcons(): Call<List<Icon>>


    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String): ResourceApiService {
            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.RESOURCE)))
                    .baseUrl(baseUrl)
                    .build()
                    .create(ResourceApiService::class.java)
        }
    }
}
