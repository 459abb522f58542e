/*
 * Describes one media entry by image and optional video URL, with request headers and a mutable
 * selection flag.
 */
package app.download.model

data class MediaModel(
        val id: String? = null,
        val imageUrl: String?,
        val videoUrl: String? = null,
        val requestHeaders: Map<String, String> = emptyMap(),
        var isSelected: Boolean = false,
)
