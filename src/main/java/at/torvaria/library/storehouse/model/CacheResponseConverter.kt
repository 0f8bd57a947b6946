/*
 * Turns any network, local-storage or cache response into a CacheResponse, so callers can handle
 * one type whatever the source.
 */
package at.torvaria.library.storehouse.model

object CacheResponseConverter {
    @Throws(IllegalArgumentException::class)
    fun <T>convert(value: Response<out T>): CacheResponse<T> {
        // A CacheResponse comes back as the same instance through an unchecked cast.
        // NetworkResponse has no dataStatus, so it gets IDLE, while a LocalStorageResponse keeps
        // its own. Any other subtype, MultiResponse among them, throws.
        return when (value) {
            is CacheResponse -> value as CacheResponse<T>
            is NetworkResponse -> CacheResponse<T>(
                data = value.data,
                dataStatus = DataStatus.IDLE,
                loadingStatus = value.loadingStatus,
                errorMessage = value.errorMessage,
                errorMessageString = value.errorMessageString,
                error = value.error,
                dataAge = value.dataAge
            )
            is LocalStorageResponse -> CacheResponse<T>(
                data = value.data,
                dataStatus = value.dataStatus,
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
