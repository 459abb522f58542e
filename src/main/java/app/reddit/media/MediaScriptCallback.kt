/*
 * Handles one result of the page-scraping script. It turns the reported media elements into a
 * PostModel, delivers it once through the shared done flag, starts a single Streamable API lookup
 * when the post links to Streamable, and reschedules the script while nothing has been delivered.
 * The flags, handler, timeout and poll reference are the same objects held by
 * EvaluateScriptRunnable, WebViewTimeout and SingleMediaRunnable, so whichever sets done first
 * does the cleanup and delivery.
 */
package app.reddit.media

import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import app.session.MultiServiceHolder
import app.download.model.MediaModel
import app.download.model.PostModel
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import net.HttpClients
import okhttp3.Request
import org.json.JSONObject
import org.json.JSONTokener

class MediaScriptCallback(
    private val owner: EvaluateScriptRunnable,
    private val streamableRequested: AtomicBoolean,
    private val done: AtomicBoolean,
    private val handler: Handler,
    private val fetcher: RedditMediaLoader,
    private val timeout: WebViewTimeout,
    private val pollMedia: Ref.ObjectRef<Runnable?>,
    private val container: ViewGroup,
    private val webView: WebView
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        // The script result arrives as a JSON-encoded string.
        val decoded = runCatching { JSONTokener(value).nextValue() as? String }.getOrNull()
        if (decoded != null) {
            val referer = fetcher.url
            val json = runCatching { JSONObject(decoded) }.getOrNull()
            val mediaArray = json?.optJSONArray("media")
            val media = if (mediaArray != null) {
                val headers = mapOf("Referer" to referer)
                val mediaList = ArrayList<MediaModel>()
                val seen = LinkedHashSet<String>()
                for (index in 0 until mediaArray.length()) {
                    val item = mediaArray.optJSONObject(index) ?: continue
                    val tag = item.optString("tag").uppercase(Locale.ROOT)
                    val attrs = item.optJSONObject("attrs") ?: JSONObject()
                    // The first candidate that is an http URL after decodeUrl wins, in the order:
                    // the element's resolved src, then its src, data-src and content-url
                    // attributes; with none, src is empty.
                    val src = sequenceOf(item.optString("src"), attrs.optString("src"),
                        attrs.optString("data-src"), attrs.optString("content-url"))
                        .map(RedditMedia::decodeUrl)
                        .firstOrNull { RedditMedia.isHttpUrl(it) } ?: ""
                    when (tag) {
                        "IMG", "FACEPLATE-IMG" -> {
                            val width = attrs.optString("width").toIntOrNull()
                            val height = attrs.optString("height").toIntOrNull()
                            // Skip icons and other tiny images.
                            if (width != null && height != null && width <= 32 && height <= 32) continue
                            val imageUrl = src.takeIf { it.startsWith("https://i.redd.it/", ignoreCase = true) }
                            // Only i.redd.it images are kept, and seen drops a URL already added
                            // by an earlier element.
                            if (imageUrl == null || !seen.add(imageUrl)) continue
                            val name = imageUrl.substringAfterLast('/', imageUrl).substringBefore('?').substringBefore('.')
                            mediaList.add(MediaModel(id = name, imageUrl = imageUrl, requestHeaders = headers))
                        }
                        "SOURCE", "SHREDDIT-PLAYER", "VIDEO" -> {
                            val videoUrl = RedditMedia.pickStreamUrl(src, attrs.optString("src"), attrs.optString("data-src"))
                            if (videoUrl == null || !seen.add(videoUrl)) continue
                            val poster = attrs.optString("poster").takeIf { RedditMedia.isHttpUrl(it) }
                            val posterUrl = poster?.let { RedditMedia.decodeUrl(it) }
                            // The id is the path segment after /asset/, e.g. abc for
                            // .../asset/abc/DASH_720.mp4; without that segment it stays null.
                            val assetId = Regex("/asset/([^/]+)/").find(videoUrl, 0)?.groupValues?.get(1)
                            mediaList.add(MediaModel(id = assetId, imageUrl = posterUrl, videoUrl = videoUrl, requestHeaders = headers))
                        }
                    }
                }
                // An empty list gives null, so a page with no usable media yet counts as no result
                // and polling goes on.
                PostModel(mediaList).takeIf { mediaList.isNotEmpty() }
            } else {
                null
            }
            // done is the owner's flag too. Setting it makes delivery happen once and stops further
            // polls.
            if (media != null && done.compareAndSet(false, true)) {
                fetcher.media = media
                handler.removeCallbacks(timeout)
                // pollMedia must already hold the polling runnable; a null element throws here.
                val poll = pollMedia.element ?: throw UninitializedPropertyAccessException("lateinit property pollMedia has not been initialized")
                handler.removeCallbacks(poll)
                Log.i("RedditWeb", "Rendered page contained ${media.mediaModels.size} media items")
                container.removeView(webView)
                webView.destroy()
                fetcher.lastException = null; fetcher.deliverResult()
            }
        }
        // Runs whether or not media was found; with no decoded result the parse fails and href is
        // empty.
        val href = runCatching { JSONObject(decoded ?: "").optJSONObject("post")?.optString("content-href") }.getOrNull() ?: ""
        val streamableId = Regex("^https?://(?:www\\.)?streamable\\.com/([A-Za-z0-9]+)(?:[/?#].*)?$").matchEntire(href)?.groupValues?.get(1)
        // streamableRequested keeps the streamable request to at most one across all polls.
        if (streamableId != null && streamableRequested.compareAndSet(false, true)) {
            val builder = Request.Builder()
            builder.url("https://api.streamable.com/videos/$streamableId")
            val request = builder.build()
            val client = HttpClients.client.value
            // The response handler gets the same handler, flags, timeout, poll reference and views
            // as this callback.
            client.newCall(request).enqueue(MultiServiceHolder(handler, done, fetcher, timeout, pollMedia, container, webView, 9))
        }
        // Re-run the script every 750 ms until done is set.
        if (!done.get()) {
            handler.postDelayed(owner, 750L)
        }
    }
}
