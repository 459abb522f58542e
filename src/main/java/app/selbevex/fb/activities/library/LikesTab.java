/*
 * XTimelineFragment tab whose getMode always returns LibraryType.LIKES, held in a final field.
 */
package app.selbevex.fb.activities.library;

import app.drarania.LibraryType;

/** Likes tab. */
public final class LikesTab extends XTimelineFragment {
    public final LibraryType mode = LibraryType.LIKES;

    @Override
    public final LibraryType getMode() { return mode; }
}
