package app.selbevex.fb.activities.library;

/** Bookmarks tab. */
public final class BookmarksTab extends XTimelineFragment {
    /**
     * Fixed to BOOKMARKS; getMode returns this field.
     */
    public final ListMode mode = ListMode.BOOKMARKS;

    @Override
    public final ListMode getMode() { return mode; }
}
