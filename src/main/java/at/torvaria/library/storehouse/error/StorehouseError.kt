/*
 * Failures are modelled as a closed set of kinds, each wrapping the Throwable that caused it
 * except NoNetworkAccess, and asException turns any kind into a plain Exception whose message
 * names the kind.
 */
package at.torvaria.library.storehouse.error

sealed class StorehouseError {
    /**
     * The when covers every subclass, so a new subclass needs its own branch here; each Exception
     * carries only a message with the throwable's toString, and no cause.
     */
    fun asException() = when(this) {
        is LoadFromNetworkFailed -> Exception("Load from network with error: $throwable")
        is LoadFromDaoFailed -> Exception("Load from localstorage with error: $throwable")
        is LoadFromMultiFailed -> Exception("Faild in muli closure: $throwable")
        is LoadBySimpleExecute -> Exception("Faild in simplyexecute closure: $throwable")
        is ConvertFailed -> Exception("Convert value with error: $throwable")
        is GeneralFailed -> Exception("General Error: $throwable")
        is NetworkFailed -> Exception("Network Failed value with error: $throwable")
        is Fatal -> Exception("Fatal Errol: $throwable")
        is NoNetworkAccess -> Exception("No network access")
    }



    data class LoadFromNetworkFailed(val throwable: Throwable) : StorehouseError()
    data class LoadFromDaoFailed(val throwable: Throwable) : StorehouseError()
    data class LoadFromMultiFailed(val throwable: Throwable) : StorehouseError()
    data class LoadBySimpleExecute(val throwable: Throwable) : StorehouseError()
    data class ConvertFailed(val throwable: Throwable) : StorehouseError()

    data class GeneralFailed(val throwable: Throwable) : StorehouseError()

    data class NetworkFailed(val throwable: Throwable) : StorehouseError()

    data class Fatal(val throwable: Throwable) : StorehouseError()

    /**
     * A singleton without a throwable, so its message never varies.
     */
    object NoNetworkAccess : StorehouseError()
}
