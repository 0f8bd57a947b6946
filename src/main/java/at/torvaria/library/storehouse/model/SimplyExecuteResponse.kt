/*
 * A payload-free response tagged SIMPLY_EXECUTE: it hands status and error fields to BaseResponse,
 * and transform rebuilds it from them, so the result stays a SimplyExecuteResponse whatever S is.
 */
package at.torvaria.library.storehouse.model

import at.torvaria.library.storehouse.error.StorehouseError

open class SimplyExecuteResponse(
    loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    errorMessage: Int? = null,
    errorMessageString: String? = null,
    error: StorehouseError? = null
) : BaseResponse(loadingStatus, errorMessage, errorMessageString, error) {

    override fun type(): ResponseType {
        return ResponseType.SIMPLY_EXECUTE
    }

    /**
     * The data argument is ignored; the copy keeps status, errorMessage, errorMessageString and error.
     */
    override fun <S> transform(data: S): SimplyExecuteResponse {
        // A new instance on every call, never this.
        return SimplyExecuteResponse(loadingStatus, errorMessage, errorMessageString, error)
    }
}
