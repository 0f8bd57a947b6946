/*
 * Session with no task and no type parameter, since it extends BaseSession directly. assembling
 * passes a StrategyHandler.SimplyExecute and this session to a new StrategyBuilder.SimplyExecute.
 */
package at.torvaria.library.storehouse.session

import android.content.Context

import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.StrategyBuilder
import at.torvaria.library.storehouse.StrategyHandler
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable

class SimplyExecuteSession constructor(
    identifier: SessionIdentifier,
    context: Context,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
    pref: Storehouse.MySharedPreferences
) :
    BaseSession(identifier, context, logInfo, overseer, pref) {

    /**
     * The result is untyped, matching SimplyExecuteResponse, which carries status and errors but
     * no data.
     */
    fun assembling(
        load: StrategyHandler.SimplyExecute
    ): StrategyBuilder.SimplyExecute =
        StrategyBuilder.SimplyExecute(load, this)
}
