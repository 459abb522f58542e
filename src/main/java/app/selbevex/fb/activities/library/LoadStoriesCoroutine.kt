/*
 * Finishes one stories page load after its WebView returned the page data: the raw string is
 * parsed off the main thread by ParseResultJson, then applied only if the same WebView, page
 * epoch, URL, resumed state and stored cookie still hold. A found viewer refreshes the saved
 * session; a stories tray fills the adapter and may open a pending story; a missing tray schedules
 * a reload 400 ms later until navigationCount reaches 5, after which an unavailable state is
 * shown.
 */
package app.selbevex.fb.activities.library

import android.os.Handler
import android.webkit.WebView
import app.selbevex.fb.R
import app.instagram.auth.InstagramHomeData
import app.instagram.auth.InstagramSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadStoriesCoroutine(
    private val owner: InstagramStoriesFragment,
    private val webView: WebView,
    private val generation: Int,
    private val pageUrl: String,
    private val cookie: String,
    private val result: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The parser returns Any?, so a result of another type throws ClassCastException here.
        val data = withContext(
            Dispatchers.Default,
            ParseResultJson(result, cookie),
        ) as InstagramHomeData
        // Ignore results for a page, generation or session that is no longer current
        if (owner.webView === webView && generation == owner.pageEpoch &&
            webView.url == pageUrl && owner.isResumed &&
            InstagramSession.getStoredCookie(owner.requireContext()) == cookie
        ) {
            val viewer = data.viewer
            val stories = data.stories
            if (viewer != null) {
                val context = owner.requireContext()
                InstagramSession.saveSession(context, cookie, viewer)
            }
            if (data.hasStoriesTray) {
                // The login attempt marker is cleared only when no story link is waiting to open.
                if (owner.pendingStoryUrl == null) {
                    owner.observer.clearAttempted()
                }
                owner.pendingReload = false
                owner.adapter.setItems(stories)
                owner.setRefreshing(false)
                // An empty tray still counts as loaded, so the empty state replaces retries.
                if (stories.isEmpty()) {
                    owner.showState(R.string.instagram_stories_empty)
                }
                val storyUrl = owner.pendingStoryUrl
                if (storyUrl != null) {
                    owner.loadStoryUrl(storyUrl)
                    return
                }
                return
            }
            // Starting from 0, a missing tray retries on counts 1 to 4, and the fifth miss shows
            // the unavailable state.
            owner.navigationCount++
            if (owner.navigationCount < 5) {
                val handler: Handler = owner.mainHandler
                // Removing every queued callback first leaves at most one delayed reload pending.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ owner.loadStoriesPage(true) }, 400L)
                return
            }
            owner.pendingReload = false
            owner.showState(R.string.instagram_stories_unavailable)
        }
    }
}
