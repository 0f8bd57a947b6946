/*
 * Typed layer over BaseResponse that adds the payload and its age. The is-flags compare type()
 * with each source, so a MultiResponse reports its originalTyp. The companion is the usual way to
 * build responses: success factories set SUCCESS and fill in data, while error factories set
 * ERROR, leave data null and let the caller choose T.
 */
package at.torvaria.library.storehouse.model

import android.content.Context

import at.torvaria.library.storehouse.error.StorehouseError

import java.util.Date

abstract class Response<T>(
    val data: T? = null,
    override var loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    override var errorMessage: Int? = null,
    override var errorMessageString: String? = null,
    override var error: StorehouseError? = null,
    val dataAge: Date? = null): BaseResponse(loadingStatus, errorMessage, errorMessageString, error) {

    /**
     * These replace BaseResponse's versions and ignore errorMessageString. Without a resource id
     * they print the text null, for example (ERROR, null).
     */
    override fun getDescription(context: Context): String {
        return "($loadingStatus, ${errorMessage?.let { context.getString(it) } ?: "null"})"
    }

    override fun getShortDescription(context: Context): String {
        return "($loadingStatus, ${errorMessage?.let { context.getString(it) } ?: "null"})"
    }

    /**
     * Checks only for null, so an empty list still counts as data.
     */
    fun hasData(): Boolean {
        return data != null
    }

    val isNetworkResponse: Boolean
        get() = type() == ResponseType.NETWORK

    val isLocalCacheResponse: Boolean
        get() = type() == ResponseType.LOCAL_STORAGE

    val isCacheResponse: Boolean
        get() = type() == ResponseType.CACHE

    val isMultiResponse: Boolean
        get() = type() == ResponseType.MULTI

    /**
     * data is a val, so the null check lets it pass as T. A null result can mean either that data
     * was absent and block never ran, or that block returned null.
     */
    fun <R>withData(block: (T) -> R): R? {
        if (data != null) {
            return block(data)
        }

        return null
    }

    /**
     * Each success factory sets only data and SUCCESS. dataStatus stays IDLE, dataAge stays null
     * and every error field stays null.
     */
    companion object Factory {
        fun <T>fromNetwork(data: T): NetworkResponse<T> {
            return NetworkResponse<T>(data, loadingStatus = LoadingStatus.SUCCESS)
        }

        fun <T>fromLocalCache(data: T): LocalStorageResponse<T> {
            return LocalStorageResponse<T>(data, loadingStatus = LoadingStatus.SUCCESS)
        }

        fun <T>fromCache(data: T): CacheResponse<T> {
            return CacheResponse<T>(data, loadingStatus = LoadingStatus.SUCCESS)
        }

        /**
         * originalTyp keeps its default MULTI, so isMultiResponse is true here.
         */
        fun <T>fromMulti(data: T): MultiResponse<T> {
            return MultiResponse<T>(data, loadingStatus = LoadingStatus.SUCCESS)
        }

        // The names the app and the push library call the success factories by.
        fun <T>success(data: T) = fromNetwork(data)
        /**
         * Every alias forwards to a factory above. success and networkResponse give
         * NetworkResponse, the three local-storage names give LocalStorageResponse, and finish
         * gives MultiResponse.
         */
        fun <T>networkResponse(dataLoaded: T) = fromNetwork(dataLoaded)
        fun <T>fromLocalStorage(data: T) = fromLocalCache(data)
        fun <T>localStorage(data: T) = fromLocalCache(data)
        fun <T>localStorageResponse(dataFromLocalStorage: T) = fromLocalCache(dataFromLocalStorage)
        fun <T>finish(data: T) = fromMulti(data)

        /**
         * Each error factory leaves data null. For example, errorByNetwork<String>(messageString =
         * "x") gives isError true, hasData() false and getDescription showing null, because that
         * method reads only the resource id.
         */
        fun <T>errorByNetwork(message: Int? = null, error: StorehouseError? = null, messageString: String? = null): NetworkResponse<T> {
            return NetworkResponse(loadingStatus = LoadingStatus.ERROR, errorMessage = message, errorMessageString = messageString, error = error)
        }

        fun <T>errorByLocalCache(message: Int? = null, error: StorehouseError? = null, messageString: String? = null): LocalStorageResponse<T> {
            return LocalStorageResponse(loadingStatus = LoadingStatus.ERROR, errorMessage = message, errorMessageString = messageString, error = error)
        }

        fun <T>errorByCache(message: Int? = null, error: StorehouseError? = null, messageString: String? = null): CacheResponse<T> {
            return CacheResponse(loadingStatus = LoadingStatus.ERROR, errorMessage = message, errorMessageString = messageString, error = error)
        }

        fun <T>errorByMulti(message: Int? = null, error: StorehouseError? = null, messageString: String? = null): MultiResponse<T> {
            return MultiResponse(loadingStatus = LoadingStatus.ERROR, errorMessage = message, errorMessageString = messageString, error = error)
        }
    }
}
