package app.instagram.auth

import app.download.model.StoryTrayEntry

/**
 * Parsed result for the Instagram home feed.
 */
data class InstagramHomeData(
    val stories: List<StoryTrayEntry>,
    val viewer: InstagramViewer?,
    val hasStoriesTray: Boolean
)
