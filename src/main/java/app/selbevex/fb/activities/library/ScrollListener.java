/*
 * kind selects what onScrolled does. Kinds 0 to 2 start the next page load of a Facebook,
 * Instagram or X saved-list fragment when the user drags past the end of the list. Any other kind
 * recomputes a fast scroller's t, u, l, k, o and n fields from the RecyclerView's scroll offsets.
 * target must match the cast for its kind, or onScrolled throws ClassCastException.
 */
package app.selbevex.fb.activities.library;

import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView scroll listener shared by several lists; [kind] picks the action. */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object target;

    public ScrollListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        switch (this.kind) {
            case 0: {
                FacebookSavedFragment fragment = (FacebookSavedFragment) this.target;
                // Loads more only while the user is actively scrolling down (dy > 0, scroll state
                // not idle) and the list can no longer scroll down. Programmatic scrolls and upward
                // scrolls never trigger it.
                if (dy > 0 && view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1)) FacebookSavedFragment.loadMore(fragment);
                return;
            }
            case 1: {
                InstagramSavedFragment fragment = (InstagramSavedFragment) this.target;
                // Uses the same end-of-list drag rule as kind 0, but calls scheduleRefresh on the
                // Instagram fragment.
                if (dy > 0 && view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1)) fragment.scheduleRefresh();
                return;
            }
            case 2: {
                XTimelineFragment fragment = (XTimelineFragment) this.target;
                // Uses the same end-of-list drag rule, calling scheduleRefresh(true) on the X
                // fragment.
                if (dy > 0 && view.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1)) fragment.scheduleRefresh(true);
                return;
            }
            default: {
                // Updates the fast scroller's thumb sizes and positions.
                q3.FastScroller scroller = (q3.FastScroller) this.target;
                int horizontalOffset = view.computeHorizontalScrollOffset();
                int verticalOffset = view.computeVerticalScrollOffset();
                int minRange = scroller.a;
                // t is true only when the vertical range of s exceeds r and r is at least a; u
                // applies the same test horizontally with q.
                scroller.t = scroller.s.computeVerticalScrollRange() - scroller.r > 0 && scroller.r >= minRange;
                scroller.u = scroller.s.computeHorizontalScrollRange() - scroller.q > 0 && scroller.q >= minRange;
                boolean needVertical = scroller.t;
                // When neither t nor u is set, i(0) is called only if v is not already 0, and then
                // the method returns.
                if (!needVertical && !scroller.u) {
                    if (scroller.v != 0) {
                        scroller.i(0);
                    }
                    return;
                } else {
                    if (needVertical) {
                        float verticalPosition = (float) verticalOffset;
                        int height = scroller.r;
                        // With r = 1000, offset 500 and vertical range 4000, l = (1000 / 2 + 500)
                        // * 1000 / 4000 = 250 and k = min(1000, 1000000 / 4000) = 250. l is
                        // computed in float, while k uses int division.
                        scroller.l = (int) (((((float) height) / 2.0f) + verticalPosition) * ((float) height) / ((float) scroller.s.computeVerticalScrollRange()));
                        scroller.k = Math.min(height, (height * height) / scroller.s.computeVerticalScrollRange());
                    }
                    if (scroller.u) {
                        float horizontalPosition = (float) horizontalOffset;
                        int width = scroller.q;
                        // The horizontal fields o and n follow the same formulas as l and k, using
                        // q and the horizontal range and offset.
                        scroller.o = (int) (((((float) width) / 2.0f) + horizontalPosition) * ((float) width) / ((float) scroller.s.computeHorizontalScrollRange()));
                        scroller.n = Math.min(width, (width * width) / scroller.s.computeHorizontalScrollRange());
                    }
                    int state = scroller.v;
                    // i(1) is called only when v is 0 or 1; any other v value is left unchanged.
                    if (state == 0 || state == 1) {
                        scroller.i(1);
                    }
                    return;
                }
            }
        }
    }
}
