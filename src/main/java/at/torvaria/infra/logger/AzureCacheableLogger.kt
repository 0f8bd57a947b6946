/*
 * Forwards errors to the shared GSLogger; isDebugBuild returns false, so every throwable is
 * forwarded.
 */
package at.torvaria.infra.logger

import at.torvaria.baselibrary.oldcacheabletool.CacheableLoggable
import at.torvaria.library.core.logger.GSLogger

class AzureCacheableLogger : CacheableLoggable {
    override fun error(t: Throwable) {
        if (!isDebugBuild()) {
            GSLogger.singleton().error(t)
        }
    }

    private fun isDebugBuild(): Boolean = false
}
