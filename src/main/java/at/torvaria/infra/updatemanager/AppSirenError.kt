/*
 * Lists the ways an update check can fail and turns each one into a plain Exception with a
 * readable message, for callers that need a throwable.
 */
package at.torvaria.infra.updatemanager

sealed class AppSirenError {

   object AppBundleInfosFailure: AppSirenError()
    /**
     * Wraps both HTTP error responses and exceptions thrown during the request.
     */
    data class AppUpdateApiCall(val throwable: Throwable): AppSirenError()
    object NetworkNotAvailableFailure: AppSirenError()
    object NetworkResponseIsNullFailure: AppSirenError()

    /**
     * The when covers every sealed subclass, so adding a subclass forces a new branch here; the
     * API-call case puts the throwable's string form into the message.
     */
    fun asException(): Exception {
        return when (this) {
            is NetworkNotAvailableFailure -> Exception("[Siren Error] Network not available")
            is AppBundleInfosFailure -> Exception("[Siren Error] Bundle-Info is not set")
            is NetworkResponseIsNullFailure -> Exception("[Siren Error] Get null by network response")
            is AppUpdateApiCall -> Exception("[Siren Error] Error retrieving App Store data as an error was returned\\n" +
                    "Also, the following system level error was returned: $throwable")
        }
    }
}
