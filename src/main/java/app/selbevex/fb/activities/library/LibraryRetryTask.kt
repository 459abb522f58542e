/*
 * Runs one delayed step of an XTimelineFragment, picked by kind, when the posted Runnable fires.
 * Every step goes through the owner's own members, and the timeout step shows an error only if the
 * owner is still loading.
 */
package app.selbevex.fb.activities.library

import app.selbevex.fb.R

/** Delayed steps of an [XTimelineFragment]: 0 retries the next page, 1 looks for the likes page, else the load timeout. */
class LibraryRetryTask(
    private val owner: XTimelineFragment,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // refreshRequested is cleared before scheduleRefresh(false) is called.
                owner.refreshRequested = false
                owner.scheduleRefresh(false)
            }
            // Bookmarks are loaded directly; likes need the signed-in profile found first.
            1 -> if (!owner.isBookmarks()) LibraryUrlProvider(owner, 0).invoke()
            else -> if (owner.loading) {
                // If the load finished before the timeout fired, loading is false and nothing is
                // shown; otherwise the message matches the bookmarks or likes screen.
                owner.showError(if (owner.isBookmarks()) R.string.x_bookmarks_unavailable else R.string.x_likes_unavailable, false)
            }
        }
    }
}
