package at.torvaria.library.storehouse.session

import android.content.Context

import at.torvaria.library.storehouse.Storehouse
import at.torvaria.library.storehouse.logger.LoggableInfo
import at.torvaria.library.storehouse.logger.StorehouseLoggable
import at.torvaria.library.storehouse.task.Task

/**
 * Defines the super hierarchy for other session types having a [task].
 *
 * @property task The task to get dispatched by the session.
 */
abstract class Session<T> constructor(
    identifier: SessionIdentifier,
    context: Context,
    internal var task: Task<T>?,
    logInfo: LoggableInfo,
    overseer: StorehouseLoggable?,
    pref: Storehouse.MySharedPreferences
) : BaseSession(identifier, context, logInfo, overseer, pref)
