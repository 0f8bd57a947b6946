package at.torvaria.baselibrary.dao.util

import java.util.concurrent.TimeUnit

import mu.KLogger
import mu.KotlinLogging

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object HttpClientFactory {

    val logger: KLogger = KotlinLogging.logger {}

    /**
     * The timeout is in seconds and applies to both reads and writes; the connect timeout keeps
     * OkHttp's default.
     */
    fun create(timeout : Long = 30) : OkHttpClient {
        logger.info("afsdf", "asdfasdf")
        val interceptor = HttpLoggingInterceptor {
            logger.info { it }
        }
        // BASIC level logs only request lines and response status through the logger, so
        // headers and bodies stay out of the log.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        return OkHttpClient.Builder()
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build()
    }
}
