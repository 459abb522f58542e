/*
 * Runs as a suspending lambda. The parse happens on Dispatchers.Default through withContext, and
 * every check against the owner comes after that switch returns, because the owner may have
 * swapped its WebView, URL or session while the parse ran. The profile-fallback branch ends after
 * storing the viewer. The other branch ends by handing at most one parsed page to onPostsLoaded.
 */
package app.selbevex.fb.activities.library

import android.webkit.WebView
import app.instagram.auth.InstagramHomeData
import app.instagram.auth.InstagramSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import social.InstagramSavedParser

/**
 * Reads the first saved page Instagram renders into the page HTML (its JSON scripts), for when the
 * network hook saw no request for it; applies it only while the page and account are unchanged.
 * On the home-page fallback it reads the viewer instead, as the Stories parse does, stores it with
 * the session and goes on to the profile, whose Saved tab holds the posts.
 */
class SavedMediaLoadCoroutine(
    private val owner: InstagramSavedFragment,
    private val expectedUrl: String?,
    private val cookie: String,
    private val webView: WebView,
    private val html: String?,
    private val refreshing: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null script result has nothing to read, so the run ends with no change.
        val raw = html ?: return
        if (owner.profileFallback) {
            val viewer = (withContext(Dispatchers.Default, ParseResultJson(raw, cookie)) as InstagramHomeData).viewer ?: return
            // The WebView, its URL and the session for this cookie are checked again after the
            // parse; any change drops the viewer unsaved.
            if (owner.webView !== webView || webView.url != expectedUrl || !owner.isSessionValid(owner.documentToken, cookie)) return
            InstagramSession.saveSession(owner.requireContext(), cookie, viewer)
            // A viewer the session refuses leaves no username, and the fallback stays.
            if (InstagramSession.getStoredUsername(owner.requireContext()) != null) owner.startSession(true)
            return
        }
        val page = withContext(Dispatchers.Default) {
            // evaluateJavascript answers with a JSON string literal.
            val source = runCatching { JSONArray("[$raw]").optString(0) }.getOrNull().orEmpty()
            // The first script whose JSON parses into a page with at least one post is used. Bad
            // JSON or an empty page moves on to the next script, and no match at all ends the run.
            Jsoup.parse(source).select("script[type=application/json]").firstNotNullOfOrNull { script ->
                runCatching { JSONObject(script.data()) }.getOrNull()
                    ?.let { InstagramSavedParser.parseFeedPage(JSONArray().put(it)) }
                    ?.takeIf { it.posts.isNotEmpty() }
            }
        } ?: return
        // A refresh waits for its own cursor's page; the rendered page is the first one.
        if (refreshing || owner.webView !== webView || webView.url != expectedUrl) return
        // A page already marked loaded is not replaced by this rendered copy.
        if (!owner.isSessionValid(owner.documentToken, cookie) || owner.pageState.loaded) return
        owner.onPostsLoaded(page, null)
    }
}
