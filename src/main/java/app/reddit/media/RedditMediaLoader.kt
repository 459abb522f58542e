/*
 * Loads a Reddit post's media over HTTP and reports the outcome through the settings callback
 * passed to BaseApi. fetch enqueues a GET with defaultHeaders, and RedditJsonCallback handles the
 * response. The WebView runnables and callbacks write media and lastException, then call
 * deliverResult. fillMissingPosters patches poster images into an existing result, and
 * createHttpClient gives each request here a client that shares the WebView's cookies.
 */
package app.reddit.media

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.o0_2
import app.api.BaseApi
import app.download.model.PostModel
import java.util.concurrent.TimeUnit
import net.HttpClients
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request

class RedditMediaLoader(
    context: Activity,
    val url: String,
    settings: (BaseApi) -> Unit
) : BaseApi(context, settings) {
    var media: PostModel? = null

    fun fetch(url: String) {
        // Building the request can throw, for example on a malformed url. The failure is then
        // stored in lastException, wrapped in an Exception when it is not one, and delivered at
        // once.
        kotlin.runCatching {
            val builder = Request.Builder()
            builder.url(url)
            builder.headers(defaultHeaders().toHeaders())
            builder.method("GET", null)
            builder.build()
        }
            .onSuccess { request -> createHttpClient().newCall(request).enqueue(RedditJsonCallback(this)) }
            .onFailure { throwable: Throwable ->
                lastException = throwable as? kotlin.Exception ?: Exception(throwable); deliverResult() }
    }

    fun deliverResult() {
        // A new main-looper Handler is made for each call, so the settings callback runs on the
        // main thread whichever thread delivers.
        Handler(Looper.getMainLooper()).post { settings(this) }
    }

    fun defaultHeaders(): LinkedHashMap<String, String> {
        val headers = linkedMapOf("User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
        headers["Accept"] = "application/json"
        headers["User-Agent"] = "android:YOUR_APP_ID:v1.0.7 (by /u/example_user)"
        return headers
    }

    companion object {
        @JvmStatic
        fun deliverError(loader: RedditMediaLoader, error: kotlin.Exception) {
            (loader.context as? Activity)?.let { activity -> Handler(Looper.getMainLooper()).post(o0_2(activity, loader, error, 7)) } ?:
            run { loader.lastException = error; loader.deliverResult() }
        }

        /**
         * Loads the post page HTML and fills in poster URLs, in order, for video items
         * that have none. Does not modify videoUrl.
         */
        @JvmStatic
        fun fillMissingPosters(loader: RedditMediaLoader) {
            val media = loader.media ?: return
            val items = media.mediaModels
            if (items.isNullOrEmpty()) {
                return
            }
            // Returns early unless at least one video lacks a poster image, which saves the page
            // request.
            if (items.none { it.videoUrl != null && (it.imageUrl == null) }) return

            runCatching {
                val builder = Request.Builder()
                builder.url(loader.url)
                builder.header("Accept", "text/html,application/xhtml+xml")
                builder.header("User-Agent", loader.defaultHeaders()["User-Agent"] ?: "")
                builder.method("GET", null)
                val request = builder.build()
                val clientBuilder = createHttpClient().newBuilder()
                clientBuilder.callTimeout(5L, TimeUnit.SECONDS)
                val client = clientBuilder.build()
                // execute blocks the calling thread for at most the 5 s call timeout. A
                // non-success response leaves the items untouched, and runCatching swallows any
                // thrown failure.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val posters = RedditMedia.extractPosterUrls(response.body?.string() ?: "")
                        val iterator = posters.iterator()
                        // Posters fill gaps in order: with items [video without poster, image,
                        // video without poster] and posters [p1], only the first video gets p1.
                        for (index in items.indices) {
                            if (items[index].videoUrl != null && (items[index].imageUrl == null) && iterator.hasNext()) {
                                items[index] = items[index].copy(imageUrl = iterator.next())
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun createHttpClient(): OkHttpClient {
            // The WebView's cookies go along, so a Reddit login also reaches these requests.
            val builder = HttpClients.client.value.newBuilder()
            builder.cookieJar(WebViewCookieJar())
            return builder.build()
        }
    }
}
