/*
 * Turns cache, local-storage or network responses into a NetworkResponse.
 */
package at.torvaria.library.storehouse.model

object NetworkResponseConverter {
    @Throws(IllegalArgumentException::class)
    fun <T>convert(value: Response<out T>): NetworkResponse<T> {
        // Cache and local-storage inputs lose their dataStatus, because NetworkResponse has no
        // such field. A NetworkResponse is returned as the same instance, and a MultiResponse or
        // any other subtype throws.
        return when (value) {
            is CacheResponse -> NetworkResponse<T>(
                data = value.data,
                loadingStatus = value.loadingStatus,
                errorMessage = value.errorMessage,
                errorMessageString = value.errorMessageString,
                error = value.error,
                dataAge = value.dataAge
            )
            is NetworkResponse -> value as NetworkResponse<T>
            is LocalStorageResponse -> NetworkResponse<T>(
                data = value.data,
                loadingStatus = value.loadingStatus,
                errorMessage = value.errorMessage,
                errorMessageString = value.errorMessageString,
                error = value.error,
                dataAge = value.dataAge
            )
            else -> throw IllegalArgumentException("illegal argument")
        }
    }
}
