package app.selbevex.fb.activities.library

import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.n0_2
import callbacks.CompletionListener
import kotlinx.coroutines.c0_2
import kotlinx.coroutines.launch
import links.SocialLinkIntents
import listeners.MessageListener
import messages.WebMessage
import org.json.JSONObject
import replies.MessageReply

class InstagramResponseListener(
    val host: BrowserFragment
) : CompletionListener, MessageListener {

    override fun onMessageReceived(
        view: WebView,
        message: WebMessage,
        origin: Uri,
        isMainFrame: Boolean,
        reply: MessageReply
    ) {
        // Only the Instagram top frame is handled. The origin must equal this exact string, so
        // subframes and other hosts are dropped.
        if (!isMainFrame || origin.toString() != "https://www.instagram.com") return
        if (host.webCallback == null) return
        val data = message.data ?: return

        // Page responses are matched against the pending saved-posts request; other payloads are forwarded.
        if (data.startsWith("{\"type\":\"pageResponse\"")) {
            runCatching { JSONObject(data) }.getOrNull()?.let { json ->
                val uri = Uri.parse(json.optString("url"))
                val path = uri.path.orEmpty()
                // Saved-posts pages carry the paging cursor in max_id. Other requests carry it as
                // "after" inside the request body.
                val afterCursor = if (path.contains("/feed/saved/posts")) {
                    uri.getQueryParameter("max_id")
                } else {
                    val requestBody = json.optString("requestBody")
                    val parsed = SocialLinkIntents.parseRequestBody(requestBody, json.optString("url"))
                    parsed?.let { SocialLinkIntents.getQueryParam("after", it) }
                }
                // The timeout is cancelled only when both the document token and the cursor match
                // what is pending. Unparsable JSON is ignored.
                if (host.isDocumentMatch(
                        json.optString("documentToken"),
                        host.expectedToken
                    ) && afterCursor == host.playerState.let { if (it.z) it.C as String? else null }
                ) {
                    host.contentView.removeCallbacks(host.timeoutRunnable)
                }
            }
        } else {
            n0_2.e(host.lifecycleOwner()).launch(c0_2.a) {
                host.networkBridge.onNetworkRequest(data)
            }
        }
    }

    override fun onPageReset() {
        host.setLoadingVisible(false)
    }
}
