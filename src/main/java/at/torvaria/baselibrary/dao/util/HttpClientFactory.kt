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
        // BODY level logs headers and full request and response bodies through the logger, so
        // payloads of any size end up in the log.
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        return OkHttpClient.Builder()
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build()
    }
}
