/*
 * Second status axis beside LoadingStatus, carried by cache and local-storage responses.
 */
package at.torvaria.library.storehouse.model

enum class DataStatus {
    IDLE,
    STALE
}
