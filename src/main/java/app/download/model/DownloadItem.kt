/*
 * Immutable record of one download: name, optional URI string, status, sizes and timestamp.
 */
package app.download.model

data class DownloadItem(
    val id: Long,
    val fileName: String,
    val uriString: String?,
    val status: Int,
    val totalSize: Long,
    val downloadedSize: Long,
    val timestamp: Long
)
