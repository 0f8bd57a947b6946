/*
 * Declares the Retrofit calls for the legacy authentication action and the locale-specific status
 * collections, with a factory over a caller-supplied OkHttpClient. Unlike most services here,
 * responses are parsed by a plain default Gson rather than a GsonFactory configuration.
 */
package at.torvaria.infra.repository.api

import at.torvaria.infra.dao.model.user.InfraUser
import at.torvaria.infra.dao.model.user.StatusCollection
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface AuthenticationApiService {

    /**
     * The action selector is fixed in the path and the method takes no arguments.
     */
    @GET("trackmanagement/api/Authentication.action?Authenticate=action")
    fun authenticate(): Call<InfraUser>

    /**
     * The locale fills a path segment, so each locale is a separate URL.
     */
    @GET("web/internal/status/collection/user/{locale}")
    fun getStatusCollections(@Path("locale") locale: String):Call<List<StatusCollection>>


    companion object Factory {
        fun create(httpClient: OkHttpClient, baseUrl: String): AuthenticationApiService {

            return Retrofit.Builder()
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                    .baseUrl(baseUrl)
                    .build()
                    .create(AuthenticationApiService::class.java)
        }
    }
}
