/*
 * A response whose data comes from local storage. Like CacheResponse, it adds a mutable
 * dataStatus, and transform() moves every field except data over to a new instance.
 */
package at.torvaria.library.storehouse.model

import at.torvaria.library.storehouse.error.StorehouseError

import java.util.Date

open class LocalStorageResponse<T>(
    data: T? = null,
    var dataStatus: DataStatus = DataStatus.IDLE,
    loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    errorMessage: Int? = null,
    errorMessageString: String? = null,
    error: StorehouseError? = null,
    dataAge: Date? = null
): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

    override fun type(): ResponseType {
        return ResponseType.LOCAL_STORAGE
    }

    /**
     * The new response takes its dataStatus, loadingStatus, errorMessage, errorMessageString, error and dataAge from this one.
     */
    override fun <T> transform(data: T): Response<T> {
        // The function's own T hides the class's T, so the result may wrap a different data type.
        return LocalStorageResponse<T>(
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
