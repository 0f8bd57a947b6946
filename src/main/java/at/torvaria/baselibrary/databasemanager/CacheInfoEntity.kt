package at.torvaria.baselibrary.databasemanager

/**
 * timestamp is epoch milliseconds, as read back through Date(timestamp).
 */
data class CacheInfoEntity(
    val key: String,
    val timestamp: Long,
    val additionalJson: String?
)
