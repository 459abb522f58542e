package app.stories

data class StoriesPage(
    val stories: List<Any?>,
    val bucketIds: LinkedHashSet<String>,
    val endCursor: String?,
    val hasNextPage: Boolean?,
)
