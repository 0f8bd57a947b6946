package at.torvaria.baselibrary.oldcacheabletool

/**
 * You can implement this interface if you want to log the errors in cacheable classes.
 */
@Deprecated(message = "This class is obsolete, please use Storehouse instead")
interface CacheableLoggable {
    /**
     * Logs the error.
     */
    fun error(t: Throwable)
}
