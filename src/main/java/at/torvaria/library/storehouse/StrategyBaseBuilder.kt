/*
 * Builder base: each subclass builds and returns its ReturnType from build().
 */
package at.torvaria.library.storehouse

abstract class StrategyBaseBuilder<ReturnType>{
    abstract fun build():ReturnType
}
