package at.torvaria.library.storehouse.session

import android.content.Context

import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable

/**
 * Defines the super hierarchy for all session types.
 */
abstract class BaseSession(
    internal var identifier: SessionIdentifier,
    internal var context: Context,
    internal var logInfo: LoggableInfo,
    internal var overseer: StorehouseLoggable?,
    internal var pref: Storehouse.MySharedPreferences
)
