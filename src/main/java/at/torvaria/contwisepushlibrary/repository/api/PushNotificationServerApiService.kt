/*
 * Declares the JSON POST endpoints of a push notification server and builds a Retrofit client for
 * them. The endpoints cover device registration and removal, subscribing and unsubscribing topics
 * one at a time or several at once, and message search. Request bodies are serialized and
 * responses parsed by the Gson instance from AustriaGsonFactory. Each method only returns a
 * Retrofit Call, so nothing is sent until the caller executes or enqueues it.
 */
package at.torvaria.contwisepushlibrary.repository.api

import at.torvaria.contwisepushlibrary.dao.model.PushNotificationMessage
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationMultibleServerRequest
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationSearchMessageRequest
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerRequest
import at.torvaria.contwisepushlibrary.dao.model.PushNotificationServerResponce
import at.torvaria.contwisepushlibrary.dao.util.AustriaGsonFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import java.util.ArrayList
import java.util.concurrent.TimeUnit

interface PushNotificationServerApiService {

    /**
     * Each relative path is resolved against the base URL passed to create, and Retrofit rejects a
     * base URL that does not end in a slash.
     */
    @Headers("Content-Type: application/json")
    @POST("gs_push_notification_server/push/api/v1/device/register")
    fun register(@Body mode: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    @Headers("Content-Type: application/json")
    @POST("gs_push_notification_server/push/api/v1/device/removeDevice")
    fun remove(@Body mode: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    /**
     * The plural topic endpoints take PushNotificationMultibleServerRequest. The singular ones
     * reuse PushNotificationServerRequest, the same body type as register and remove.
     */
    @Headers("Content-Type: application/json")
    @POST("gs_push_notification_server/push/api/v1/topic/subscribeToTopics")
    fun subscribeMultibleTopic(@Body mode: PushNotificationMultibleServerRequest): Call<PushNotificationServerResponce>

    @Headers("Content-Type: application/json")
    @POST("gs_push_notification_server/push/api/v1/topic/subscribeToTopic")
    fun subscribeToTopic(@Body mode: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    @Headers("Content-Type: application/json")
    @POST("gs_push_notification_server/push/api/v1/topic/unsubscribeFromTopic")
    fun unsubscribeFromTopic(@Body mode: PushNotificationServerRequest): Call<PushNotificationServerResponce>

    @Headers("Content-Type: application/json")
    @POST("gs_push_notification_server/push/api/v1/topic/unsubscribeFromTopics")
    fun unsubscribeMultibleTopic(@Body mode: PushNotificationMultibleServerRequest): Call<PushNotificationServerResponce>

    /**
     * The search reply is parsed as a JSON array of messages.
     */
    @Headers("Content-Type: application/json")
    @POST("gs_push_notification_server/push/api/v1/message/searchMessage")
    fun getMessage(@Body mode: PushNotificationSearchMessageRequest): Call<ArrayList<PushNotificationMessage>>

    companion object Factory {
        fun create(baseUrl: String): PushNotificationServerApiService {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

            // Same client setup as FirebaseTopicsApiService: 10-second read and write timeouts and
            // logging off, with the connect timeout left at the OkHttp default.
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
            return retrofit.create(PushNotificationServerApiService::class.java)
        }
    }
}
