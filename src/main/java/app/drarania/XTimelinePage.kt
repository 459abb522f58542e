/*
 * One page of library posts plus the cursor for the next page.
 */
package app.drarania

data class XTimelinePage(
    val posts: List<LibraryItem>,
    val nextCursor: String?,
)
