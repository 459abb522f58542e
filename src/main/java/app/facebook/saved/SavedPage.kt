/*
 * One page of saved posts, with the cursor for fetching onward.
 */
package app.facebook.saved

data class FacebookSavedPage(
    val posts: List<FacebookSavedPost>,
    val endCursor: String?,
    val hasNextPage: Boolean
)
