/*
 * Receives messages posted by the Instagram page for the saved-posts fragment, and also handles
 * its pull to refresh. A page response that answers the request the host is waiting on cancels the
 * host's timeout. Any other message goes to the host's network bridge on a background dispatcher.
 */
package app.selbevex.fb.activities.library

import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import social.InstagramSavedParser
import org.json.JSONObject

class InstagramResponseListener(
    val host: InstagramSavedFragment
) : SwipeRefreshLayout.OnRefreshListener, WebViewCompat.WebMessageListener {

    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        origin: Uri,
        isMainFrame: Boolean,
        reply: JavaScriptReplyProxy
    ) {
        // Only main-frame messages whose origin string is exactly this value are handled.
        if (!isMainFrame || origin.toString() != "https://www.instagram.com") return
        if (host.webView == null) return
        val data = message.data ?: return

        // Page responses are matched against the pending saved-posts request; other payloads are forwarded.
        if (data.startsWith("{\"type\":\"pageResponse\"")) {
            // A message that is not valid JSON is dropped.
            runCatching { JSONObject(data) }.getOrNull()?.let { json ->
                val uri = Uri.parse(json.optString("url"))
                val path = uri.path.orEmpty()
                // Saved-feed URLs carry the cursor in max_id, while other requests carry it as the
                // GraphQL after variable; either may be null.
                val afterCursor = if (path.contains("/feed/saved/posts")) {
                    uri.getQueryParameter("max_id")
                } else {
                    val requestBody = json.optString("requestBody")
                    val parsed = InstagramSavedParser.parseGraphqlVariables(requestBody, json.optString("url"))
                    parsed?.let { InstagramSavedParser.getStringParam("after", it) }
                }
                // The expected cursor is null until a page has loaded, so the first request
                // matches a response with no cursor.
                if (json.optString("documentToken") == host.documentToken &&
                    afterCursor == host.pageState.let { if (it.loaded) it.nextCursor else null }
                ) {
                    host.handler.removeCallbacks(host.timeoutAction)
                }
            }
        } else {
            // The launch is tied to the view lifecycle, so the work is cancelled when the
            // fragment's view is destroyed.
            host.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                host.networkBridge.onNetworkRequest(data)
            }
        }
    }

    // Pull to refresh restarts the saved pages, keeping the shown posts until new ones land.
    override fun onRefresh() {
        host.startSession(true)
    }
}
