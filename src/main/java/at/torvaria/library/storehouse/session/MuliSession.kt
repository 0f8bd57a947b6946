/*
 * Session for multi-strategy work that forwards all constructor values to Session, which keeps the
 * nullable task. assembling wraps a StrategyHandler.Multi and this session into a
 * StrategyBuilder.Multi.
 */
package at.torvaria.library.storehouse.session

import android.content.Context

import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StrategyBuilder
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable
import at.torvaria.library.storehouse.task.Task

class MuliSession<T> constructor(
    identifier: SessionIdentifier,
    context: Context,
    task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
    pref: Storehouse.MySharedPreferences
) :
    Session<T>(identifier, context, task, logInfo, overseer, pref) {

    /**
     * Each call returns a new builder bound to this same session, so builders share its task and
     * preferences.
     */
    fun assembling(
        handler: StrategyHandler.Multi<T>
    ): StrategyBuilder.Multi<T> =
        StrategyBuilder.Multi(handler, this)
}
