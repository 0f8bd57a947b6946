/*
 * Both methods start from a new base client and append their interceptors after the ones it
 * already has. OkHttp's newBuilder keeps the base client's settings and shares its pools.
 */
package at.torvaria.infra.dao.util

import android.app.Application
import android.content.Context
import at.torvaria.infra.repository.api.LoginAuthenticationApiService
import okhttp3.OkHttpClient

/**
 * The base library's logging client (timeouts in seconds) with the app's headers; createWithOAuth
 * also sends the stored token and renews it on 401/403.
 */
object HttpClientFactory {

    /**
     * Because timeout has a default but comes before context, callers that leave it out must pass
     * context by name.
     */
    fun create(timeout: Long = 30, context: Context): OkHttpClient =
        at.torvaria.baselibrary.dao.util.HttpClientFactory.create(timeout).newBuilder()
            .addInterceptor(AppInfoInterceptor(context))
            .build()

    /**
     * The app-info interceptor is added before the auth interceptor, so the auth interceptor sees
     * requests that already carry the app headers.
     */
    fun createWithOAuth(
        timeout: Long,
        application: Application,
        loginAuthenticationApiService: LoginAuthenticationApiService,
        basePath: String
    ): OkHttpClient =
        at.torvaria.baselibrary.dao.util.HttpClientFactory.create(timeout).newBuilder()
            .addInterceptor(AppInfoInterceptor(application))
            .addInterceptor(AuthInterceptor(application, loginAuthenticationApiService, basePath))
            .build()
}
