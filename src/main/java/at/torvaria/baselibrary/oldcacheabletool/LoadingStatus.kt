package at.torvaria.baselibrary.oldcacheabletool

/**
 * Represents the loading status of a NetworkBoundData object.
 */
enum class LoadingStatus() {
    /**
     * Loading is not yet started.
     */
    IDLE,

    /**
     * The loading process for data is running.
     */
    LOADING,

    /**
     * The loading process is successful completed.
     */
    SUCCESS,

    /**
     * An error occurred while loading.
     */
    ERROR
}
