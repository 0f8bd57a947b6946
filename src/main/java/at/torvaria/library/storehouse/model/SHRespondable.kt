package at.torvaria.library.storehouse.model

import android.content.Context

import at.torvaria.library.storehouse.error.StorehouseError

/**
 * Defines the methods of which a response has to provide/implement.
 */
interface SHRespondable {
    /**
     * The [ResponseType] of the given `SHRespondable`.
     */
    fun type(): ResponseType

    /**
     * Description of the response
     */
    fun getDescription(context: Context): String?

    /**
     * Short description of the response
     */
    fun getShortDescription(context: Context): String?

    /**
     * Status displaying the current state of the response.
     */
    var loadingStatus: LoadingStatus

    /**
     * Reference id for translatable strings
     */
    var errorMessage: Int?

    /**
     * Plain string of an error message
     */
    var errorMessageString: String?

    /**
     * Detailed error of the response
     */
    var error: StorehouseError?
}
