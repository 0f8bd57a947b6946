/*
 * Declares one Retrofit GET that fetches a mandator's MasterConfig, and a factory that binds it to
 * a caller-supplied OkHttpClient and base URL. The response is parsed with the Gson that
 * GsonFactory builds for GsonModel.RESOURCE, which ResourceApiService also uses.
 */
package at.torvaria.infra.repository.api

import at.torvaria.baselibrary.dao.model.config.MasterConfig
import at.torvaria.infra.dao.util.GsonFactory
import at.torvaria.infra.dao.util.GsonModel
import at.torvaria.infra.repository.DEFAULT_LANG
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AppConfigApiService {

    @GET("web/internal/trackmanagement/config/app/{mandatorId}")
    fun loadMandatorInfraConfig(
        @Path("mandatorId") mandatorId: Int,
        @Query("search.language") language: String = DEFAULT_LANG
    ): Call<MasterConfig>


    companion object Factory {
        // Retrofit rejects a baseUrl that does not end in a slash, and resolves the relative
        // endpoint path against it.
        fun create(httpClient: OkHttpClient, baseUrl: String): AppConfigApiService {
            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.create(GsonModel.RESOURCE)))
                    .baseUrl(baseUrl)
                    .build()
                    .create(AppConfigApiService::class.java)
        }
    }
}
