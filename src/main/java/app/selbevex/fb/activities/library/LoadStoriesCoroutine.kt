package app.selbevex.fb.activities.library

import android.os.Handler
import android.webkit.WebView
import app.selbevex.fb.R
import app.instagram.auth.InstagramHomeData
import app.instagram.auth.InstagramSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Parses the page script result off the main thread, then applies it only if the page is still
 * current.
 */
class LoadStoriesCoroutine(
    private val owner: InstagramStoriesFragment,
    private val webView: WebView,
    private val generation: Int,
    private val pageUrl: String,
    private val cookie: String,
    private val result: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Throws ClassCastException if the parser returns anything other than InstagramHomeData.
        val data = withContext(
            Dispatchers.Default,
            ParseResultJson(this@LoadStoriesCoroutine.result, cookie),
        ) as InstagramHomeData
        val k0 = owner
        val t01 = k0.webView
        val view = webView
        // Ignore results for a page, generation or session that is no longer current
        if (t01 === view && generation == k0.pageEpoch &&
            view.url == pageUrl && owner.isResumed &&
            InstagramSession.getStoredCookie(owner.requireContext()) == cookie
        ) {
            val b = data.viewer
            val a2 = data.stories
            // The session is saved only when a viewer was found.
            if (b != null) {
                val context = owner.requireContext()
                InstagramSession.saveSession(context, cookie, b)
            }
            if (data.hasStoriesTray) {
                // The attempted flag is kept while a story link is still waiting to open.
                if (k0.pendingStoryUrl == null) {
                    k0.observer.clearAttempted()
                }
                k0.pendingReload = false
                k0.adapter.setItems(a2)
                owner.setRefreshing(false)
                if (a2.isEmpty()) {
                    owner.showState(R.string.instagram_stories_empty)
                }
                val s = k0.pendingStoryUrl
                if (s != null) {
                    owner.loadStoryUrl(s)
                    return Unit
                }
                return Unit
            }
            // Without a stories tray the page is reloaded up to four times, 400 ms apart. On the
            // fifth miss the count reaches 5 and "unavailable" is shown.
            k0.navigationCount++
            if (k0.navigationCount < 5) {
                val u0: Handler = k0.mainHandler
                // Earlier queued reloads are removed so only one is pending at a time.
                u0.removeCallbacksAndMessages(null)
                u0.postDelayed({ owner.loadStoriesPage(true) }, 400L)
                return Unit
            }
            k0.pendingReload = false
            k0.showState(R.string.instagram_stories_unavailable)
        }
        return Unit
    }
}
