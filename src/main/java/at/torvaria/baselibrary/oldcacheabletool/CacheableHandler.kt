package at.torvaria.baselibrary.oldcacheabletool

/**
 * It contains two interfaces used for implementing the two different functions getFromLocalCache and
 * getFromNetwork.
 */
@Deprecated(message = "This class is obsolete, please use Storehouse instead")
object CacheableHandler {

    /**
     * This interface is used for implementing the getFromLocalCache function.
     */
    interface LocalStorage<T> {
        /**
         * Returns the data from a local storage e.g. db.
         */
        suspend fun loadFromDao(): NetworkBoundData<out T?>
    }

    /**
     * This interface is used for implementing the getFromNetwork function.
     */
    interface Network<T> {
        /**
         * Returns the data from network.
         */
        suspend fun loadFromNetwork(): NetworkBoundData<out T?>
    }
}
