package app.instagram.auth

import app.download.model.PostEvent

/**
 * Parsed result for the Instagram home feed.
 */
data class InstagramHomeData(
    val stories: List<PostEvent>,
    val viewer: InstagramViewer?,
    val hasStoriesTray: Boolean
)
