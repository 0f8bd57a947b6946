/*
 * A response that can stand for several sources. originalTyp decides what type() reports, and
 * transform() copies status, error and age onto new data.
 */
package at.torvaria.library.storehouse.model

import at.torvaria.library.storehouse.error.StorehouseError

import java.util.Date

open class MultiResponse<T>(
    data: T? = null,
    var originalTyp: ResponseType = ResponseType.MULTI,
    loadingStatus: LoadingStatus = LoadingStatus.IDLE,
    errorMessage: Int? = null,
    errorMessageString: String? = null,
    error: StorehouseError? = null,
    dataAge: Date? = null
): Response<T>(data, loadingStatus, errorMessage, errorMessageString, error, dataAge) {

    /**
     * After conversion this returns the source type, not MULTI. A converted network response then
     * gives isNetworkResponse true and isMultiResponse false.
     */
    override fun type(): ResponseType {
        return originalTyp
    }

    override fun <S> transform(data: S): Response<S> {
        return MultiResponse<S>(
            data = data,
            loadingStatus = this.loadingStatus,
            errorMessage = this.errorMessage,
            errorMessageString = this.errorMessageString,
            error = this.error,
            dataAge = this.dataAge
        )
    }
}
