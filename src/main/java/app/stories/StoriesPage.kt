package app.stories

import app.download.model.PostEvent

data class StoriesPage(
    val stories: List<PostEvent>,
    val bucketIds: LinkedHashSet<String>,
    val endCursor: String?,
    val hasNextPage: Boolean?,
)
