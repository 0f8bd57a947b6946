/*
 * Every callback also receives the NetworkBoundData it came from, so one listener can serve
 * several sources.
 */
package at.torvaria.baselibrary.oldcacheabletool

/**
 * Receives the state of an observed [NetworkBoundData]: data, loading or error.
 */
interface OnNetworkBoundDataListener<T> {
    fun onSuccess(data: T, networkBoundData: NetworkBoundData<out T>)

    fun onLoading(networkBoundData: NetworkBoundData<out T>)

    fun onError(networkBoundData: NetworkBoundData<out T>)
}
