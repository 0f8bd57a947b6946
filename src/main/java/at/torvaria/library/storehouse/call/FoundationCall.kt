/*
 * Adds typed overloads of loading, success and error. They don't override BaseCall's untyped
 * versions, which stay no-ops unless a subclass overrides them.
 */
package at.torvaria.library.storehouse.call

import at.torvaria.library.storehouse.model.Response
import at.torvaria.library.storehouse.strategy.Strategy

abstract class FoundationCall<T> : BaseCall() {

    abstract fun loading(response: Response<out T>, strategy: Strategy<T>)

    abstract fun success(response: Response<out T>, strategy: Strategy<T>)

    abstract fun error(response: Response<out T>, strategy: Strategy<T>)
}
