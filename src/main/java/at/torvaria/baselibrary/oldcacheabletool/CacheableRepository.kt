package at.torvaria.baselibrary.oldcacheabletool

/**
 * Base of repositories that keep data in a local cache for at most maxCacheAgeInMs.
 */
@Deprecated(message = "This class is obsolete, please use Storehouse instead")
abstract class CacheableRepository(val maxCacheAgeInMs: Long) {
    /**
     * Receives the errors of the repository; null logs nothing.
     */
    open val loggerListener: CacheableLoggable?
        get() = null
}
