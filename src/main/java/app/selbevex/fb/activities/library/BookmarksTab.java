/*
 * XTimelineFragment tab whose getMode always returns LibraryType.BOOKMARKS, held in a final field.
 */
package app.selbevex.fb.activities.library;

import app.drarania.LibraryType;

/** Bookmarks tab. */
public final class BookmarksTab extends XTimelineFragment {
    public final LibraryType mode = LibraryType.BOOKMARKS;

    @Override
    public final LibraryType getMode() { return mode; }
}
