/*
 * Checks a remote endpoint to see whether the installed app should be updated, and passes the
 * outcome to a callback the caller supplies. initialize builds the shared instance. Its init reads
 * the package's version code and minimum SDK and sets up a Retrofit client. wail then queries that
 * client on a coroutine, or skips the request when a one-shot test-mode flag is set in default
 * shared preferences. The callback also receives a Helper that can open the store listing.
 */
package at.torvaria.infra.updatemanager

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import androidx.preference.PreferenceManager
import at.torvaria.baselibrary.extenstion.isNetworkAvailable
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mu.KotlinLogging
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.awaitResponse
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class AppSiren(
        context: Context,
        serverPath: String
) {

    companion object {


        /**
         * Throws until initialize has been called; after that it returns whichever instance the
         * latest initialize created.
         */
        fun singleton(): AppSiren {
            return singleton
                    ?: throw  IllegalStateException("Must initialize Obj before using singleton()")
        }

        var singleton: AppSiren? = null

        fun initialize(
                context: Context,
                serverPath: String
        ) {
            // Each call replaces the previous instance, so references taken earlier keep their own
            // client and settings.
            singleton = AppSiren(context, serverPath)
        }
    }

    val logger = KotlinLogging.logger {}
    private val job = Job()
    /**
     * Coroutines started by wail run on the main thread, so the handler is invoked there; only the
     * HTTP call moves to the IO dispatcher.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main)

    private var context: Context
    internal var api: ApiService
    internal var versionCode: Long
    internal var minSdkVersion: Int
    internal var packageName: String
    private var preferenc: MyPreferences

    val isTestModeEnabled get() = preferenc.isTestModeEnabled

    fun setTestModeEnabled(newValue: kotlin.Boolean) {
        preferenc.isTestModeEnabled = newValue
    }

    init {
        this.context = context

        this.api = ApiService.create(serverPath)

        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // On API 28 and above, longVersionCode also folds the major version into its upper 32
        // bits; below that the plain int code is widened, so 42 becomes 42L.
        this.versionCode =
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> packageInfo.longVersionCode
                    else -> packageInfo.versionCode.toLong()
                }

        // This is the app's declared minimum SDK, not the device's SDK level, and wail sends it as
        // the sdk query parameter.
        this.minSdkVersion = context.packageManager.getApplicationInfo(context.packageName, 0).minSdkVersion

        this.packageName = context.applicationContext.packageName
        this.preferenc = MyPreferences(PreferenceManager.getDefaultSharedPreferences(context))

    }



    /**
     * Delivered to the wail handler; Success carries only the rule the server returned plus
     * package data read locally.
     */
    sealed class Result() {
        data class Error(var error: AppSirenError) : Result()
        data class Success(var item: AppSirenModel.Result) : Result()
    }

    inner class Helper() {

        /**
         * An explicit context argument wins over the one captured at construction. The market
         * scheme is tried first; if no activity handles it, the same listing opens as a web URL.
         * NEW_TASK lets a non-activity context start the activity.
         */
        fun launchAppStore(context: Context? = null) {

            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                (context ?: this@AppSiren.context).startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                (context ?: this@AppSiren.context).startActivity(intent)
            }
        }
    }

    interface ApiService {

        companion object Factory {

            /**
             * Retrofit requires baseUrl to end with a slash, otherwise build throws; reads and
             * writes time out after 10 seconds.
             */
            fun create(baseUrl: kotlin.String) : ApiService {

                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.NONE

                val client = OkHttpClient.Builder()
                        .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                        .writeTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .build()

                val retrofit = Retrofit.Builder()
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                        .baseUrl(baseUrl)
                        .build()

                return retrofit.create(ApiService::class.java);
            }
        }

        /**
         * Resolved relative to baseUrl, with platform, applicationId, versionCode and sdk appended
         * as query parameters.
         */
        @GET("appUpdateInfo.php")
        fun getUpdateInfo(
                @Query("platform") platform: String,
                @Query("applicationId") applicationId: String,
                @Query("versionCode") versionCode: Long,
                @Query("sdk") sdk: Int
        ) : Call<AppSirenModel.ResultApi>

    }

    /**
     * The handler is optional; when it is null the check still runs but every result is dropped.
     * When the server reports that no update is needed, the handler is not called at all and only
     * a log line is written.
     */
    fun wail(handler: ((helper: Helper, result: Result) -> Unit)? = null)  {

        val helper = Helper()

        // Test mode reports a critical update once without asking the server
        if(preferenc.isTestModeEnabled) {
            handler?.invoke(helper, Result.Success(AppSirenModel.Result(
                    applicationId = packageName,
                    currentVersionCode = versionCode,
                    minSdkVersion = minSdkVersion,
                    updateRule = AppSirenModel.UpdateRule.CRITICAL
            )))
            // Clearing the flag makes the fake critical result appear on one call only; this
            // branch runs synchronously on the caller's thread.
            preferenc.isTestModeEnabled = false
            return
        }

        this.scope.launch {

            // Checked before any request, so an offline device gets NetworkNotAvailableFailure
            // instead of waiting for a timeout.
            if (!context.isNetworkAvailable()) {
                handler?.invoke(helper, Result.Error(AppSirenError.NetworkNotAvailableFailure))
                return@launch
            }

            try {
                val response: Response<AppSirenModel.ResultApi> = withContext(Dispatchers.IO) { api.getUpdateInfo(
                        "android",
                        packageName,
                        versionCode,
                        minSdkVersion
                ).awaitResponse()}

                // Status codes outside 200..299, such as 404 or 500, are wrapped in HttpException.
                if (!response.isSuccessful) {
                    handler?.invoke(helper, Result.Error(AppSirenError.AppUpdateApiCall(HttpException(response))))
                    return@launch
                }

                if (response.body() == null) {
                    handler?.invoke(helper, Result.Error(AppSirenError.NetworkResponseIsNullFailure))
                    return@launch
                }

                // Non-null at this point, because the null case already returned above.
                val body = response.body()!!

                if(body.update) {
                    handler?.invoke(helper, Result.Success(AppSirenModel.Result(
                            applicationId = packageName,
                            currentVersionCode = versionCode,
                            minSdkVersion = minSdkVersion,
                            updateRule = body.rule
                    )))
                } else {
                    logger.info { "AppUpdate not required" }
                }

            } catch (e: Exception) {
               // Exceptions thrown by the request, by the IO switch or by JSON conversion end up
               // here and are reported as AppUpdateApiCall.
               handler?.invoke(helper, Result.Error(AppSirenError.AppUpdateApiCall(e)))
            }
        }
    }

    open class MyPreferences(val pref: SharedPreferences) {

        /**
         * Reads default to false when the key is absent; apply() updates the in-memory value at
         * once and writes to disk in the background.
         */
        var isTestModeEnabled: Boolean
            get() = this.pref.getBoolean(PrefKey.isTestModeEnabled, false)
            set(newValue) = this.pref.edit().putBoolean(PrefKey.isTestModeEnabled, newValue).apply()

        class PrefKey {
            companion object {
                val isTestModeEnabled = "appSiren-isTestModeEnabled"
            }
        }
    }
}
