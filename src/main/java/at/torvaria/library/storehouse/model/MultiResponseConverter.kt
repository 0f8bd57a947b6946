/*
 * Wraps any known response type as a MultiResponse while recording where it came from.
 */
package at.torvaria.library.storehouse.model

object MultiResponseConverter {
    @Throws(IllegalArgumentException::class)
    fun <T>convert(value: Response<out T>): MultiResponse<T> {
        // A MultiResponse passes through as the same instance, and its originalTyp is left as it
        // was. Each other known type is copied with originalTyp set to its source, so type() still
        // reports NETWORK, LOCAL_STORAGE or CACHE. dataStatus is dropped from cache and
        // local-storage inputs. Any other subtype throws IllegalArgumentException.
        return when (value) {
            is MultiResponse -> value as MultiResponse<T>
            is NetworkResponse -> MultiResponse<T>(
                data = value.data,
                originalTyp = ResponseType.NETWORK,
                loadingStatus = value.loadingStatus,
                errorMessage = value.errorMessage,
                errorMessageString = value.errorMessageString,
                error = value.error,
                dataAge = value.dataAge
            )
            is LocalStorageResponse -> MultiResponse<T>(
                data = value.data,
                originalTyp = ResponseType.LOCAL_STORAGE,
                loadingStatus = value.loadingStatus,
                errorMessage = value.errorMessage,
                errorMessageString = value.errorMessageString,
                error = value.error,
                dataAge = value.dataAge
            )
            is CacheResponse -> MultiResponse<T>(
                data = value.data,
                originalTyp = ResponseType.CACHE,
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
