/*
 * Session for network work: it forwards its arguments to Session, which stores the optional task.
 * assembling hands a StrategyHandler.Network and this session to a new StrategyBuilder.Network.
 */
package at.torvaria.library.storehouse.session

import android.content.Context

import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StrategyBuilder
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable
import at.torvaria.library.storehouse.task.Task

class NetworkSession<T> constructor(
    identifier: SessionIdentifier,
    context: Context,
    task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
    pref: Storehouse.MySharedPreferences
) :
    Session<T>(identifier, context, task, logInfo, overseer, pref) {

    /**
     * Each call makes a separate builder, and every builder refers to this one session and its
     * state.
     */
    fun assembling(
        handler: StrategyHandler.Network<T>
    ): StrategyBuilder.Network<T> =
        StrategyBuilder.Network(handler, this)
}
