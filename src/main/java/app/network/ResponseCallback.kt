package app.network

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import app.reddit.media.RedditMediaLoader
import app.reddit.media.SingleMediaRunnable
import app.reddit.media.WebViewTimeout
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Kind 9, the only kind: reads a Streamable video's API answer for a Reddit post that links one,
 * and hands its mp4 to SingleMediaRunnable on the main thread. A failed lookup leaves the page
 * polling and the timeout in place.
 */
class ResponseCallback(
    private val handler: Handler,
    private val done: AtomicBoolean,
    private val fetcher: RedditMediaLoader,
    private val timeout: WebViewTimeout,
    private val pollMedia: Ref.ObjectRef<Runnable?>,
    private val container: ViewGroup,
    private val webView: WebView,
    private val kind: Int
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
        val json = runCatching { JSONObject(body) }.getOrNull() ?: return
        val files = json.optJSONObject("files") ?: return
        // The full mp4 is preferred over the mobile one; Streamable gives protocol-relative URLs.
        val url = listOf("mp4", "mp4-mobile")
            .mapNotNull { files.optJSONObject(it)?.optString("url")?.takeIf(String::isNotBlank) }
            .firstOrNull()?.let(::withScheme) ?: return
        val poster = json.optString("thumbnail_url").takeIf(String::isNotBlank)?.let(::withScheme).orEmpty()
        handler.post(SingleMediaRunnable(done, fetcher, url, poster, handler, timeout, pollMedia, container, webView))
    }

    private fun withScheme(url: String): String = if (url.startsWith("//")) "https:$url" else url
}
