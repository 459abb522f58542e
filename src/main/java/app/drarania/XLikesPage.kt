package app.drarania

/**
 * Holds one page of posts and the cursor for a further request.
 */
data class XLikesPage(
    val posts: List<LibraryItem>,
    val nextCursor: String?,
)
