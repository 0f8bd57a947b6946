/*
 * Builds the storehouse strategy objects. Each nested builder takes a handler and a session in its
 * constructor and collects optional settings through chainable setters. Its build passes those
 * settings to the matching strategy constructor. No setter call is required before build, because
 * unset fields keep the defaults declared on the builder. The Multi builder also gathers other
 * strategies into a string-keyed map, which build hands to MultiStrategy together with its error
 * routine.
 */
package at.torvaria.library.storehouse

import at.torvaria.library.storehouse.session.LocalStorageSession
import at.torvaria.library.storehouse.session.MuliSession
import at.torvaria.library.storehouse.session.NetworkOrLocalStorageSession
import at.torvaria.library.storehouse.session.NetworkSession
import at.torvaria.library.storehouse.session.SimplyExecuteSession
import at.torvaria.library.storehouse.strategy.BaseStrategy
import at.torvaria.library.storehouse.strategy.LocalStorageStrategy
import at.torvaria.library.storehouse.strategy.MultiErrorHandlingRoutine
import at.torvaria.library.storehouse.strategy.MultiStrategy
import at.torvaria.library.storehouse.strategy.NetworkMode
import at.torvaria.library.storehouse.strategy.NetworkOrLocalStorageStrategy
import at.torvaria.library.storehouse.strategy.NetworkStrategy
import at.torvaria.library.storehouse.strategy.SimplyExecuteStrategy
import at.torvaria.library.storehouse.strategy.Strategy
import at.torvaria.library.storehouse.strategy.VersionMode

import java.util.Date
import java.util.UUID

/**
 * Every builder passes isHandleCallEnabled = true and isDebuggingEnabled = true; no setter
 * changes either one.
 */
object StrategyBuilder {
    /**
     * Defaults are Normal network mode, Omit version mode, cache use and live data both switched
     * on, no maximum cache age and no cache-age closure.
     */
    class NetworkOrLocalStorage<T>(
        var handler: StrategyHandler.NetworkOrLocalStorage<T>,
        var session: NetworkOrLocalStorageSession<T>
    ): StrategyBaseBuilder<NetworkOrLocalStorageStrategy<T>>() {

        private var networkMode: NetworkMode = NetworkMode.Normal()
        /**
         * build does not call this closure; it is handed to the strategy unevaluated, and stays
         * null unless localCacheAge is called.
         */
        private var localCacheAge: (() -> Date)? = null
        private var useCacheIsPossible = true
        /**
         * Null means no maximum was set; only setMaxCacheAgeInMs replaces it, and build passes a
         * null through unchanged.
         */
        private var maxCacheAgeInMs: Long? = null
        private var versionMode: VersionMode = VersionMode.Omit()
        private var useLiveDataIfSet = true

        /**
         * Like every setter in these builders, it overwrites the previous value and returns the
         * same builder instance, so calls chain and the last call for a field wins.
         */
        fun setMaxCacheAgeInMs(maxCacheAgeInMs: Long): NetworkOrLocalStorage<T> {
            this.maxCacheAgeInMs = maxCacheAgeInMs
            return this
        }

        fun useCacheIsPossible(use: Boolean): NetworkOrLocalStorage<T> {
            this.useCacheIsPossible = use
            return this
        }

        fun setVersionMode(versionMode: VersionMode): NetworkOrLocalStorage<T> {
            this.versionMode = versionMode
            return this
        }

        fun useLiveDataIfSet(use: Boolean): NetworkOrLocalStorage<T> {
            this.useLiveDataIfSet = use
            return this
        }

        fun setNetworkMode(networkMode: NetworkMode): NetworkOrLocalStorage<T> {
            this.networkMode = networkMode
            return this
        }

        fun localCacheAge(closure: () -> Date): NetworkOrLocalStorage<T> {
            this.localCacheAge = closure
            return this
        }

        override fun build(): NetworkOrLocalStorageStrategy<T> = NetworkOrLocalStorageStrategy(
            handler = handler,
            networkMode = networkMode,
            useCacheIsPossible = useCacheIsPossible,
            versionMode = versionMode,
            localCacheAge = localCacheAge,
            maxCacheAgeInMs = maxCacheAgeInMs,
            useLiveDataIfSet = useLiveDataIfSet,
            isHandleCallEnabled = true,
            isDebuggingEnabled = true,
            session = session
        )
    }

    /**
     * Starts with useCacheIsPossible set to false, while the NetworkOrLocalStorage and
     * LocalStorage builders start with true.
     */
    class Network<T>(
        var handler: StrategyHandler.Network<T>,
        var session: NetworkSession<T>
    ): StrategyBaseBuilder<NetworkStrategy<T>>() {

        /**
         * This builder has no setters for localCacheAge or useLiveDataIfSet, so build always
         * passes null and true for them.
         */
        private var localCacheAge: (() -> Date)? = null
        private var useCacheIsPossible = false
        private var maxCacheAgeInMs: Long? = null
        private var useLiveDataIfSet = true

        fun useCacheIsPossible(use: Boolean): Network<T> {
            this.useCacheIsPossible = use
            return this
        }

        fun setMaxCacheAgeInMs(maxCacheAgeInMs: Long): Network<T> {
            this.maxCacheAgeInMs = maxCacheAgeInMs
            return this
        }

        override fun build(): NetworkStrategy<T> = NetworkStrategy(
            handler = handler,
            useCacheIsPossible = useCacheIsPossible,
            localCacheAge = localCacheAge,
            maxCacheAgeInMs = maxCacheAgeInMs,
            useLiveDataIfSet = useLiveDataIfSet,
            isHandleCallEnabled = true,
            isDebuggingEnabled = true,
            session = session
        )
    }

    /**
     * Not a StrategyBaseBuilder subclass, so build is a plain method whose type is inferred as
     * SimplyExecuteStrategy; it takes no options beyond the constructor's handler and session.
     */
    class SimplyExecute(
        var load: StrategyHandler.SimplyExecute,
        var session: SimplyExecuteSession
    ) {
        fun build() = SimplyExecuteStrategy(
            loadData = load,
            isHandleCallEnabled = true,
            isDebuggingEnabled = true,
            session = session
        )
    }

    class Multi<T>(
        var finishHandling: StrategyHandler.Multi<T>,
        var session: MuliSession<T>
    ): StrategyBaseBuilder<MultiStrategy<T>>() {
        /**
         * Keys name registrations, and map semantics mean a repeated key replaces the earlier
         * strategy instead of adding a second one.
         */
        private var registeredStrategies: MutableMap<String, BaseStrategy> = mutableMapOf()
        private var useLiveDataIfSet = true
        /**
         * Meticulous stays in effect unless setErrorHandlingRoutine replaces it.
         */
        private var errorHandlingRoutine: MultiErrorHandlingRoutine = MultiErrorHandlingRoutine.Meticulous()


        /**
         * The key is the generic type string of the strategy class's first declared field, joined
         * by a dash to a random UUID, giving for example "T-<uuid>". Every call therefore adds a
         * new entry, even for the same strategy object. A strategy class with no declared fields
         * makes declaredFields[0] throw ArrayIndexOutOfBoundsException.
         */
        fun <S> register(strategy: Strategy<S>): Multi<T> {
            registeredStrategies[strategy.javaClass.declaredFields[0].genericType.toString() + "-" + UUID.randomUUID()] = strategy
            return this
        }

        fun <S> registerWithNullable(strategy: Strategy<S>): Multi<T> {
            registeredStrategies[strategy.javaClass.declaredFields[0].genericType.toString() + "-" + UUID.randomUUID()] = strategy
            return this
        }

        /**
         * With an explicit identifier, registering twice under "user" leaves only the second
         * strategy in the map.
         */
        fun <S> register(strategy: Strategy<S>, identifier: String): Multi<T> {
            registeredStrategies[identifier] = strategy
            return this
        }

        fun setErrorHandlingRoutine(handlingRoutine: MultiErrorHandlingRoutine): Multi<T> {
            this.errorHandlingRoutine = handlingRoutine
            return this
        }

        override fun build(): MultiStrategy<T> = MultiStrategy(
            finishHandling = finishHandling,
            registeredStrategies = registeredStrategies,
            errorHandlingRoutine = errorHandlingRoutine,
            useLiveDataIfSet = useLiveDataIfSet,
            isHandleCallEnabled = true,
            isDebuggingEnabled = true,
            session = session
        )
    }

    /**
     * Same settings as the Network builder, except that cache use starts enabled.
     */
    class LocalStorage<T>(
        var handler: StrategyHandler.LocalStorage<T>,
        var session: LocalStorageSession<T>
    ): StrategyBaseBuilder<LocalStorageStrategy<T>>() {

        private var localCacheAge: (() -> Date)? = null
        private var useCacheIsPossible = true
        private var maxCacheAgeInMs: Long? = null
        private var useLiveDataIfSet = true

        fun useCacheIsPossible(use: Boolean): LocalStorage<T> {
            this.useCacheIsPossible = use
            return this
        }

        fun setMaxCacheAgeInMs(maxCacheAgeInMs: Long): LocalStorage<T> {
            this.maxCacheAgeInMs = maxCacheAgeInMs
            return this
        }

        override fun build(): LocalStorageStrategy<T> = LocalStorageStrategy(
            handler = handler,
            useCacheIsPossible = useCacheIsPossible,
            localCacheAge = localCacheAge,
            maxCacheAgeInMs = maxCacheAgeInMs,
            useLiveDataIfSet = useLiveDataIfSet,
            isHandleCallEnabled = true,
            isDebuggingEnabled = true,
            session = session
        )
    }
}
