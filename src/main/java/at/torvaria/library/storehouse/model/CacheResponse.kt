/*
 * A response whose data comes from a cache. On top of Response it carries a mutable dataStatus,
 * and transform() re-wraps new data while keeping all status and error fields.
 */
package at.torvaria.library.storehouse.model

import at.torvaria.library.storehouse.error.StorehouseError

import java.util.Date

open class CacheResponse<T>(
    data: T? = null,
    var dataStatus: DataStatus = DataStatus.IDLE,
    loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    errorMessage: Int? = null,
    errorMessageString: String? = null,
    error: StorehouseError? = null,
    dataAge: Date? = null): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

    override fun type(): ResponseType {
        return ResponseType.CACHE
    }

    /**
     * The new response takes its dataStatus, loadingStatus, errorMessage, errorMessageString, error and dataAge from this one.
     */
    override fun <T> transform(data: T): Response<T> {
        // The function's own T hides the class's T, so the copy may hold any data type.
        return CacheResponse<T>(
            data = data,
            dataStatus = this.dataStatus,
            loadingStatus = this.loadingStatus,
            errorMessage = this.errorMessage,
            errorMessageString = this.errorMessageString,
            error = this.error,
            dataAge = this.dataAge
        )
    }
}
