/*
 * Each call runs the stored creator again; caching comes only from the singleton binding that
 * receives the subclass.
 */
package at.torvaria.infra.di

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

/**
 * Base of the no-argument provider objects: runs the given creator in the binding's Kodein, so it
 * can be handed to `singleton(...)`.
 */
internal abstract class NoArgSingleton<T>(private val creator: NoArgBindingKodein.() -> T) : (NoArgBindingKodein) -> T {
    override fun invoke(k: NoArgBindingKodein): T = k.creator()
}
