/*
 * One fetched page of story tray entries, their bucket ids and paging cursor.
 */
package app.stories

import app.download.model.StoryTrayEntry

data class StoriesPage(
    val stories: List<StoryTrayEntry>,
    val bucketIds: LinkedHashSet<String>,
    val endCursor: String?,
    val hasNextPage: Boolean?,
)
