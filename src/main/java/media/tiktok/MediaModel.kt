/*
 * Holds one media entry: an image link, a video link, or both.
 */
package media.tiktok

data class MediaModel(
    val imageUrl: String?,
    val videoUrl: String?
)
