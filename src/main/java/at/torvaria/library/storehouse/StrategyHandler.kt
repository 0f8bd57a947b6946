/*
 * Declares the callback interfaces that supply data to the strategies. Each has one suspend method
 * that receives an adapter and returns a typed response. NetworkOrLocalStorage merges the network
 * and DAO loaders, so one implementation provides both.
 */
package at.torvaria.library.storehouse

import at.torvaria.baselibrary.databasemanager.DaoEmptyException
import at.torvaria.library.storehouse.model.CacheResponse
import at.torvaria.library.storehouse.model.LocalStorageResponse
import at.torvaria.library.storehouse.model.MultiResponse
import at.torvaria.library.storehouse.model.NetworkResponse
import at.torvaria.library.storehouse.model.SimplyExecuteResponse

import java.io.IOException
import java.util.concurrent.ExecutionException

object StrategyHandler {
    interface Network<T> {
        @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
        suspend fun loadFromNetwork(adapter: StorhouseAdapter<T>): NetworkResponse<out T>
    }

    interface LocalStorage<T> {
        @Throws(
            IOException::class,
            DaoEmptyException::class,
            at.torvaria.contwisepushlibrary.dao.DaoEmptyException::class
        )
        suspend fun loadFromDao(adapter: StorhouseAdapter<T>): LocalStorageResponse<out T>
    }

    interface Cash<T>  {
        suspend fun loadFromCash(adapter: StorhouseAdapter<T>): CacheResponse<out T>
    }

    interface NetworkOrLocalStorage<T> : Network<T>, LocalStorage<T>

    interface SimplyExecute {
        @Throws(InterruptedException::class, ExecutionException::class)
        suspend fun loadData(adapter: StorhouseBaseAdapter): SimplyExecuteResponse
    }

    interface Multi<T> {
        suspend fun finishHandler(adapter: MultiAdapter<T>): MultiResponse<out T>
    }

    /**
     * Receives a result of type T together with an InterceptorAdapter and must return a value of
     * the same type T.
     */
    interface Modelizer<T> {
        suspend fun extensive(adapter: InterceptorAdapter, result: T): T
    }
}
