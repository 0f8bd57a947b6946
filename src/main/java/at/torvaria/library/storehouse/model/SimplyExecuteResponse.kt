package at.torvaria.library.storehouse.model

import at.torvaria.library.storehouse.error.StorehouseError

/**
 * Response for work that yields no data, so it reports only status and error fields.
 */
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
     * The data argument is ignored; the copy keeps status, errorMessage and error but always drops
     * errorMessageString.
     */
    override fun <S> transform(data: S): SimplyExecuteResponse {
        return SimplyExecuteResponse(loadingStatus, errorMessage, null, error)
    }
}
