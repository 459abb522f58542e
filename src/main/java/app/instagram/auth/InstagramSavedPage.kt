package app.instagram.auth

import app.download.model.PostEvent

/**
 * One page of saved posts plus the cursor for the next.
 */
data class InstagramSavedPage(
    val posts: List<PostEvent>,
    val endCursor: String?,
    val hasNextPage: Boolean,
    val source: ApiMode
)
