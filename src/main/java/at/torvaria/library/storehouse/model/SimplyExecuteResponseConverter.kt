/*
 * Copies status and the three error fields of any BaseResponse into a new SimplyExecuteResponse,
 * dropping everything else.
 */
package at.torvaria.library.storehouse.model

object SimplyExecuteResponseConverter {
    fun convert(value: BaseResponse): SimplyExecuteResponse {
        return SimplyExecuteResponse(
            value.loadingStatus,
            value.errorMessage,
            value.errorMessageString,
            value.error
        )
    }
}
