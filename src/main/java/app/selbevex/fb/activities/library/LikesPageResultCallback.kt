/*
 * Takes the JSON value that evaluateJavascript returns for the profile script and, if it names a
 * likes URL, navigates the same WebView there. Results from another WebView, from an expired
 * session, or arriving after the page was already found are ignored. An empty answer retries
 * through owner.resumeRunnable after 500 ms.
 */
package app.selbevex.fb.activities.library

import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONArray

/** Result of the profile script (LibraryUrlProvider 0): the signed-in account's likes URL, or null. */
class LikesPageResultCallback(
    private val owner: XTimelineFragment,
    private val token: String,
    private val webView: WebView,
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        // Only the document the script ran in may navigate.
        if (owner.webView !== webView || !owner.isSessionValid(token) || !owner.awaitingPage) return
        // Wrapping the value in brackets lets JSONArray parse any JSON value. A JSON string
        // holding a URL yields that URL, while a JSON null, or a null value, yields the text
        // "null", which the next line rejects.
        val url = runCatching { JSONArray("[$value]").optString(0) }.getOrNull()
            ?.takeIf { it.isNotEmpty() && it != "null" }
        if (url == null) {
            // The profile link may only show after the page (or its account drawer) has rendered.
            owner.handler.postDelayed(owner.resumeRunnable, 500)
            return
        }
        // From here on the timeline's pages are taken (LoadResultRunnable).
        owner.awaitingPage = false
        // No load is started when the WebView already shows that URL.
        if (webView.url != url) webView.loadUrl(url)
    }
}
