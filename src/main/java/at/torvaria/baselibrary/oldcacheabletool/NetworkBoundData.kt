package at.torvaria.baselibrary.oldcacheabletool

import java.util.Date

/**
 * Holds the status of a data object e.g. returned from server, local
 * cache together with possible error message and a date if data is from local storage. During the
 * process of loading data from network, error may occurred in both network and local cache access.
 * NetworkBoundData class can hold the status of such a problem instead of the data itself.
 */
@Deprecated(message = "NetworkBoundData is outdated, please use instead the response class of Storehouse")
data class NetworkBoundData<T>(

    val data: T? = null,

    var action: String = "general",

    /**
     * The status of retrieving data from local or remote data source.
     * To check if a local cache access occurred, use [localCacheStatus].
     */
    val dataStatus: DataStatus = DataStatus.NOT_AVAILABLE,

/**
 * This is an indicator whether a network access was executed or not. If there is no network
 * access or a previous network access is not yet completed, the status is set to IDLE.
 */
val networkStatus: LoadingStatus = LoadingStatus.IDLE,

/**
 * This is an indicator whether a local cache access was executed or not. If there is no local cache
 * access or a previous local cache access is not yet completed, the status is set to IDLE.
 */
val localCacheStatus: LoadingStatus = LoadingStatus.IDLE,

/**
 * This field is used to hold an error message, if [networkStatus] is set to ERROR.
 */
val networkMessage: Int? = null,

/**
 * This field is used to hold an error message, if [localCacheStatus] is set to ERROR.
 */
val localCacheMessage: Int? = null,

/**
 * This field holds, if the data from the local storage, the date when it was saved to
 * local storage. Had the data been retrieved from the network, the date is null.
 */
val localCacheDate: Date? = null,

/**
 * This field is used to hold an additional json string if the data is from the local cache.
 * The use of this is for example to differentiate more precisely between different stale data.
 */
val localCacheAdditionalJson: String? = null,
) {

    /**
     * A result of a local cache access: loadingStatus is the [localCacheStatus].
     */
    constructor(data: T? = null, dataStatus: DataStatus, loadingStatus: LoadingStatus) :
            this(data = data, dataStatus = dataStatus, localCacheStatus = loadingStatus)

    /**
     * Returns if this [NetworkBoundData] object contains a valid data object.
     */
    fun hasData(): Boolean {
        // A status that reports data is not enough; data must also be non-null.
        return (this.dataStatus == DataStatus.FROM_LOCAL_CACHE_BUT_STALE
                || this.dataStatus == DataStatus.FROM_LOCAL_CACHE
                || this.dataStatus == DataStatus.FROM_SERVER)
                && data != null
    }

    /**
     * Returns if this [NetworkBoundData] object is loading a network or local cache access.
     */
    fun isLoading(): Boolean {
        return this.networkStatus == LoadingStatus.LOADING ||
                this.localCacheStatus == LoadingStatus.LOADING
    }

    /**
     * Returns if this [NetworkBoundData] object has an error.
     */
    fun isError(): Boolean {
        return this.networkStatus == LoadingStatus.ERROR ||
                this.localCacheStatus == LoadingStatus.ERROR
    }

    /**
     * Returns a possible error message for this [NetworkBoundData] object.
     */
    fun getErrorMessage(): Int? {
        // A message is returned only when exactly one source has one; if both or neither are set,
        // the result is null.
        return if (this.networkMessage == null && this.localCacheMessage != null) this.localCacheMessage
        else if (this.networkMessage != null && this.localCacheMessage == null) this.networkMessage
        else null
    }

    /**
     * If this [NetworkBoundData] object contains a data object, it returns the result of applying
     * block to the data object. If the data object is null, it returns null.
     */
    fun <R> withData(block: (T) -> R?): R? {
        // The cast is unchecked; data is only known to be non-null here.
        return if (data != null) block(data as T) else null
    }

    companion object Factory {

        fun <T> create(dataStatus: DataStatus, loadingStatus: LoadingStatus): NetworkBoundData<T> =
            NetworkBoundData(dataStatus = dataStatus, loadingStatus = loadingStatus)

        fun <T> create(data: T, dataStatus: DataStatus, loadingStatus: LoadingStatus): NetworkBoundData<T> =
            NetworkBoundData(data, dataStatus, loadingStatus)

        fun <T> success(data: T, dataStatus: DataStatus, loadingStatus: LoadingStatus): NetworkBoundData<T> =
            create(data, dataStatus, loadingStatus)

        fun <T> fromNetwork(data: T): NetworkBoundData<T> {
            return NetworkBoundData(
                data = data,
                dataStatus = DataStatus.FROM_SERVER,
                networkStatus = LoadingStatus.SUCCESS
            )
        }

        /**
         * Marks the result as fresh cache; a stale result needs dataStatus set to
         * FROM_LOCAL_CACHE_BUT_STALE separately.
         */
        fun <T> fromLocalCache(data: T, localCacheDate: Date? = null, localCacheAdditionalJson: String? = null): NetworkBoundData<T> {
            return NetworkBoundData(
                data = data,
                dataStatus = DataStatus.FROM_LOCAL_CACHE,
                localCacheStatus = LoadingStatus.SUCCESS,
                localCacheDate = localCacheDate,
                localCacheAdditionalJson = localCacheAdditionalJson
            )
        }

        /**
         * Copies the data status and cache fields but not networkStatus, the messages or action,
         * which fall back to their defaults. For example, a source with a network error yields a
         * result with networkStatus IDLE, so isError() can report false for it.
         */
        fun <T> transform(data: T, sourceData: NetworkBoundData<*>): NetworkBoundData<T> {
            return NetworkBoundData(
                data = data,
                dataStatus = sourceData.dataStatus,
                localCacheStatus = sourceData.localCacheStatus,
                localCacheDate = sourceData.localCacheDate,
                localCacheAdditionalJson = sourceData.localCacheAdditionalJson
            )
        }
    }
}
