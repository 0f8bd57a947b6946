package at.torvaria.baselibrary.oldcacheabletool

/**
 * It contains all available states for a NetworkBoundData object.
 */
enum class DataStatus {
    /**
     * The data can't be retrieved from the local cache.
     */
    LOCAL_CACHE_NOT_AVAILABLE,

    /**
     * The data is from the local cache.
     */
    FROM_LOCAL_CACHE,

    /**
     * The data is from the local cache but it's stale.
     */
    FROM_LOCAL_CACHE_BUT_STALE,

    /**
     * The data is from the server.
     */
    FROM_SERVER,

    /**
     * The data is not available.
     */
    NOT_AVAILABLE
}
