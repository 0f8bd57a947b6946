/*
 * Responses default to IDLE, and the factories set SUCCESS or ERROR.
 */
package at.torvaria.library.storehouse.model

enum class LoadingStatus() {
    IDLE,
    LOADING,
    SUCCESS,
    ERROR
}
