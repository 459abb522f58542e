package app.selbevex.fb.activities.library;

/** Likes tab. */
public final class LikesTab extends XTimelineFragment {
    /**
     * Fixed to LIKES; getMode returns this field.
     */
    public final ListMode mode = ListMode.LIKES;

    @Override
    public final ListMode getMode() { return mode; }
}
