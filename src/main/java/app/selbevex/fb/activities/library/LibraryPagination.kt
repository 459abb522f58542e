/*
 * Collects cursor-paged Library posts. itemsById keeps each id once, in first-arrival order, and
 * seenCursors records the cursors already applied. nextCursor and hasMore tell the owner whether
 * another page can be requested.
 */
package app.selbevex.fb.activities.library

import app.instagram.auth.ApiMode

/**
 * Paging state of a Library list fed by cursor pages: the posts by id in arrival order, the cursors
 * already applied and the cursor of the next page.
 */
class LibraryPagination<T> {
    // True once the first page was applied.
    var loaded = false
    var hasMore = false
    var nextCursor: String? = null
    val seenCursors = LinkedHashSet<String?>()
    /**
     * A post that arrives again under the same id replaces the stored value but keeps its original
     * position.
     */
    val itemsById = LinkedHashMap<String, T>()

    // Instagram only: which API the accepted pages came from.
    var source: ApiMode? = null

    /**
     * Returns a copy, so later pages do not change a list already handed out.
     */
    fun items(): List<T> = itemsById.values.toList()
}
