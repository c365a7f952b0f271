package app.chat.model

/**
 * A downloaded resource as the download store keeps it: its key, how much of how much is on disk,
 * where, its state and the resource version it holds.
 */
data class DownloadRecord(
    val key: String,
    val size: Long,
    val totalSize: Long,
    val path: String,
    val state: Int,
    val version: Int,
) : Entity
