/*
 * Session for local-storage work: it passes its identifier, context, optional task, log info,
 * overseer and preferences unchanged to Session. assembling then pairs a handler with this session
 * in a builder.
 */
package at.torvaria.library.storehouse.session

import android.content.Context

import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StrategyBuilder
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable
import at.torvaria.library.storehouse.task.Task

class LocalStorageSession<T> constructor(
    identifier: SessionIdentifier,
    context: Context,
    task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
    pref: Storehouse.MySharedPreferences
) :
    Session<T>(identifier, context, task, logInfo, overseer, pref) {

    /**
     * A fresh builder on each call; the handler's T must match this session's T, so the builder
     * sees the same task type.
     */
    fun assembling(
        handler: StrategyHandler.LocalStorage<T>
    ): StrategyBuilder.LocalStorage<T> =
        StrategyBuilder.LocalStorage(handler, this)
}
