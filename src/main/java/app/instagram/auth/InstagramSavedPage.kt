/*
 * Holds one page of saved posts, its paging cursor and the API mode that produced it.
 */
package app.instagram.auth


data class InstagramSavedPage(
    val posts: List<InstagramSavedPost>,
    val endCursor: String?,
    val hasNextPage: Boolean,
    val source: ApiMode
)
