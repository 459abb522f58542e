/*
 * Lists the four Library pages; PlatformLibraryFragment picks two per platform and uses titleRes
 * for the tab labels.
 */
package app.selbevex.fb.activities.library

import androidx.annotation.StringRes
import app.selbevex.fb.R

/** The pages of a platform's Library screen, with their tab titles. */
enum class LibraryTab(@StringRes val titleRes: Int) {
    STORIES(R.string.library_tab_stories),
    SAVED(R.string.library_tab_saved),
    LIKES(R.string.library_tab_likes),
    BOOKMARKS(R.string.library_tab_bookmarks),
}
