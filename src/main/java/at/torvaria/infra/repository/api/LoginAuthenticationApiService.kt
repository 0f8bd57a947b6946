/*
 * Declares the login calls that exchange credentials or access tokens for string maps, plus the
 * forgot-password request. The factory needs an Android Context because it builds its own client
 * through HttpClientFactory instead of taking one from the caller. Responses are parsed with a
 * plain default Gson.
 */
package at.torvaria.infra.repository.api

import android.content.Context
import at.torvaria.infra.dao.model.user.InfraUserBody
import at.torvaria.infra.dao.model.user.ResetPasswordBody
import at.torvaria.infra.dao.util.HttpClientFactory
import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LoginAuthenticationApiService {

    /**
     * The type argument picks the login variant through the path, and the body is serialized by
     * Gson.
     */
    @POST("web/internal/login/{type}")
    fun authenticateJWT(@Body user: InfraUserBody, @Path("type") type: String): Call<HashMap<String, String>>

    /**
     * The path is literal; the token travels as the accessTocken query parameter, spelled as the
     * server expects.
     */
    @GET("web/internal/login/dav/accessTocken")
    fun authenticateJWTDav(@Query("accessTocken") accessToken: String): Call<HashMap<String, String>>

    /**
     * Here the token is a path segment, and Retrofit percent-encodes it, including any slash.
     */
    @GET("web/internal/login/naf/{accessToken}")
    fun authenticateJWTNaf(@Path("accessToken") accessToken: String): Call<HashMap<String, String>>

    @POST("web/internal/user/forgot-password")
    fun resetPassword(@Body resetPasswordBody: ResetPasswordBody): Call<Boolean>


    companion object Factory {
        fun create(baseUrl: String, context: Context): LoginAuthenticationApiService {

                    // Each create call builds a new client.
                    val client = HttpClientFactory.create(context =  context)
                    return Retrofit.Builder()
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                            .baseUrl(baseUrl)
                            .build()
                            .create(LoginAuthenticationApiService::class.java)
        }
    }
}
