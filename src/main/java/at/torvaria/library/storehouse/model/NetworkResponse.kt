/*
 * A response whose data came over the network. It carries no dataStatus, and transform() keeps
 * every field but data.
 */
package at.torvaria.library.storehouse.model

import at.torvaria.library.storehouse.error.StorehouseError

import java.util.Date

open class NetworkResponse<T>(
    data: T? = null,
    loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    errorMessage: Int? = null,
    errorMessageString: String? = null,
    error: StorehouseError? = null,
    dataAge: Date? = null
): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

    /**
     * The result is fixed, so isNetworkResponse is true for every instance.
     */
    override fun type(): ResponseType {
        return ResponseType.NETWORK
    }

    /**
     * The new response takes its loadingStatus, errorMessage, errorMessageString, error and dataAge from this one.
     */
    override fun <S> transform(data: S): Response<S> {
        return NetworkResponse<S>(
            data = data,
            loadingStatus = this.loadingStatus,
            errorMessage = this.errorMessage,
            errorMessageString = this.errorMessageString,
            error = this.error,
            dataAge = this.dataAge
        )
    }
}
