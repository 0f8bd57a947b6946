/*
 * Base of every response: it holds a mutable loading status and three kinds of error detail, and
 * derives the is-flags from that status. Subclasses supply type() and transform(). The companion
 * builds success and error results for SimplyExecuteResponse.
 */
package at.torvaria.library.storehouse.model

import android.content.Context

import at.torvaria.library.storehouse.error.StorehouseError

abstract class BaseResponse(
    override var loadingStatus: LoadingStatus,
    override var errorMessage: Int?,
    override var errorMessageString: String?,
    override var error: StorehouseError?): SHRespondable {

    /**
     * isLoading, isError and isSuccess read loadingStatus on each call, so they follow later
     * changes. At most one is true, and all three are false while the status is IDLE.
     */
    val isLoading: Boolean
        get() = loadingStatus == LoadingStatus.LOADING

    val isError: Boolean
        get() = loadingStatus == LoadingStatus.ERROR

    val isSuccess: Boolean
        get() = loadingStatus == LoadingStatus.SUCCESS

    override fun toString(): String {
        // This needs no Context, so it prints the raw errorMessageString and not the resource
        // text.
        return "($loadingStatus, $errorMessageString, $error)"
    }

    override fun getDescription(context: Context): String {
        // The resource id wins when set. Only when errorMessage is null does errorMessageString
        // show, which may itself print as null.
        return "($loadingStatus, ${errorMessage?.let { context.getString(it) } ?: errorMessageString})"
    }

    override fun getShortDescription(context: Context): String {
        return "($loadingStatus, ${errorMessage?.let { context.getString(it) } ?: errorMessageString})"
    }

    abstract override fun type(): ResponseType

    val isSimplyResponse: Boolean
        get() = type() == ResponseType.SIMPLY_EXECUTE

    abstract fun <S>transform(data: S): BaseResponse

    companion object Factory {
        fun fromSimplyExecute(): SimplyExecuteResponse {
            return SimplyExecuteResponse(
                loadingStatus = LoadingStatus.SUCCESS,
                errorMessage = null,
                errorMessageString = null,
                error = null
            )
        }

        /**
         * Every argument is optional, so a call with none gives ERROR with no message.
         * messageMessage fills errorMessage.
         */
        fun errorBySimplyExecute(messageMessage: Int? = null, error: StorehouseError? = null, messageString: String? = null): SimplyExecuteResponse {
            return SimplyExecuteResponse(
                loadingStatus = LoadingStatus.ERROR,
                errorMessage = messageMessage,
                errorMessageString = messageString,
                error = error
            )
        }
    }
}
