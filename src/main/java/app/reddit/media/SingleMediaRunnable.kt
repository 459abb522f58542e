/*
 * Delivers a single known media item, with its image and video URLs given up front, as the
 * loader's result, unless something else has already set the shared done flag. It then cancels the
 * pending timeout and poll, removes and destroys the WebView, clears lastException and delivers.
 */
package app.reddit.media

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import app.download.model.MediaModel
import app.download.model.PostModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class SingleMediaRunnable(
    private val done: AtomicBoolean,
    private val fetcher: RedditMediaLoader,
    private val imageUrl: String?,
    private val videoUrl: String,
    private val handler: Handler,
    private val timeout: WebViewTimeout,
    private val pollMedia: Ref.ObjectRef<Runnable?>,
    private val container: ViewGroup,
    private val webView: WebView
) : Runnable {
    override fun run() {
        // compareAndSet makes this, the timeout and the script callback exclusive: only the first
        // to flip done delivers.
        if (done.compareAndSet(false, true)) {
            fetcher.media = PostModel(arrayListOf(MediaModel(imageUrl = imageUrl, videoUrl = videoUrl)))
            handler.removeCallbacks(timeout)
            val poll = pollMedia.element ?: throw UninitializedPropertyAccessException("lateinit property pollMedia has not been initialized")
            handler.removeCallbacks(poll)
            container.removeView(webView)
            webView.destroy()
            fetcher.lastException = null
            fetcher.deliverResult()
        }
    }
}
