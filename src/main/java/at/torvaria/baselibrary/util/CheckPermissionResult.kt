/*
 * Four possible outcomes of a runtime permission check.
 */
package at.torvaria.baselibrary.util

enum class CheckPermissionResult {
    PermissionAsk,
    PermissionPreviouslyDenied,
    PermissionDisabled,
    PermissionGranted
}
