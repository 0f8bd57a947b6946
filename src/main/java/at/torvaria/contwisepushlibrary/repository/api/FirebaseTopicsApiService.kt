/*
 * Builds a Retrofit client for one GET endpoint that returns, as a list of strings, the topics
 * tied to a device token and an app version. The companion's create uses an OkHttp client with
 * 10-second read and write timeouts, a Gson converter from AustriaGsonFactory and the given base
 * URL.
 */
package at.torvaria.contwisepushlibrary.repository.api

import at.torvaria.contwisepushlibrary.dao.util.AustriaGsonFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

interface FirebaseTopicsApiService {

    /**
     * The token and appVersion go out as query parameters, and the reply body is parsed as a JSON
     * array of strings.
     */
    @GET("firebaseRequestApi.php")
    fun loadSubscribedTopics(@Query("token") token: String, @Query("appVersion") appVersion: String): Call<List<String>>

    companion object Factory {
        fun create(baseUrl: String): FirebaseTopicsApiService {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

            val httpClient = OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build()

            val retrofit = Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(AustriaGsonFactory.create(AustriaGsonFactory.GsonModel.DEFAULT)))
                .baseUrl(baseUrl)
                .build()
            return retrofit.create(FirebaseTopicsApiService::class.java)
        }
    }
}
