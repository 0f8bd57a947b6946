/*
 * Session for the network-or-local-storage strategy: the constructor forwards every argument to
 * Session, and assembling combines a StrategyHandler.NetworkOrLocalStorage with this session in a
 * new StrategyBuilder.NetworkOrLocalStorage.
 */
package at.torvaria.library.storehouse.session

import android.content.Context

import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StrategyBuilder
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable
import at.torvaria.library.storehouse.task.Task

class NetworkOrLocalStorageSession<T> constructor(
    identifier: SessionIdentifier,
    context: Context,
    task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
    pref: Storehouse.MySharedPreferences
) :
    Session<T>(identifier, context, task, logInfo, overseer, pref) {

    /**
     * The builder receives this session itself, so it works with the session's task, context,
     * logging and preferences. A new builder is made on each call.
     */
    fun assembling(
        handler: StrategyHandler.NetworkOrLocalStorage<T>
    ): StrategyBuilder.NetworkOrLocalStorage<T> =
        StrategyBuilder.NetworkOrLocalStorage(
            handler,
            this
        )
}
