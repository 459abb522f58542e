/*
 * Watches touches on a RecyclerView to detect an upward swipe released at the bottom of the list,
 * then triggers loading on the host fragment chosen by kind. ACTION_DOWN records the start y in
 * lastY and resets the host's flag. ACTION_UP measures how far the finger moved up and clears
 * lastY, and ACTION_CANCEL only clears it. Interception always returns false and the other two
 * overrides are empty, so the list keeps its normal scrolling.
 */
package app.selbevex.fb.activities.library

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * Watches a feed's RecyclerView and asks the host fragment for more items when the user
 * releases a deliberate upward swipe while the list cannot scroll further down.
 * [kind] selects the host: 0 = [FacebookSavedFragment], 1 = [InstagramSavedFragment],
 * anything else = [XTimelineFragment]. Observe-only: never intercepts the gesture.
 */
class LoadMoreTouchListener(val kind: Int, val host: Fragment) : RecyclerView.OnItemTouchListener {
    /**
     * NaN means no gesture is in progress. If UP arrives without a DOWN, dy is NaN and every
     * comparison is false, so nothing loads.
     */
    var lastY = Float.NaN

    /**
     * Left empty: RecyclerView calls this only after interception returns true, which never
     * happens here.
     */
    override fun onTouchEvent(view: RecyclerView, event: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onInterceptTouchEvent(view: RecyclerView, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val fragment = host as FacebookSavedFragment
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        lastY = event.y
                        fragment.loadMoreRequested = false
                    }

                    MotionEvent.ACTION_UP -> {
                        // Screen y grows downward, so an upward finger gives a positive dy. For
                        // example, DOWN at 800 and UP at 650 give dy 150, which passes a slop of
                        // 16 doubled to 32.
                        val dy = lastY - event.y
                        // lastY is cleared on every UP, whether or not the swipe qualifies.
                        lastY = Float.NaN
                        // More than twice the touch slop counts as a deliberate swipe, not a tap.
                        if (dy > ViewConfiguration.get(view.context).scaledTouchSlop * 2 && !view.canScrollVertically(1)) {
                            FacebookSavedFragment.loadMore(fragment)
                        }
                    }

                    // CANCEL drops the start point without triggering, so an interrupted swipe
                    // never loads.
                    MotionEvent.ACTION_CANCEL -> lastY = Float.NaN
                }
            }

            1 -> {
                val fragment = host as InstagramSavedFragment
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        lastY = event.y
                        // This host resets refreshScheduled instead. The threshold and bottom
                        // check match kind 0.
                        fragment.refreshScheduled = false
                    }

                    MotionEvent.ACTION_UP -> {
                        val dy = lastY - event.y
                        lastY = Float.NaN
                        if (dy > ViewConfiguration.get(view.context).scaledTouchSlop * 2 && !view.canScrollVertically(1)) {
                            fragment.scheduleRefresh()
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> lastY = Float.NaN
                }
            }

            else -> {
                val fragment = host as XTimelineFragment
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        lastY = event.y
                        fragment.refreshRequested = false
                    }

                    MotionEvent.ACTION_UP -> {
                        val dy = lastY - event.y
                        lastY = Float.NaN
                        if (dy > ViewConfiguration.get(view.context).scaledTouchSlop * 2 && !view.canScrollVertically(1)) {
                            // Only this host passes an argument, true, to its refresh call.
                            fragment.scheduleRefresh(true)
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> lastY = Float.NaN
                }
            }
        }
        // Returning false for every event leaves the touch stream with the RecyclerView and its
        // children.
        return false
    }
}
