/*
 * Ends the WebView attempt with a failure when the rendered page has not yielded media in time. If
 * done is still unset, it claims it, stops the polling runnable, removes and destroys the WebView,
 * and delivers with the error supplied at construction as lastException. If another path already
 * set done, it does nothing.
 */
package app.reddit.media

import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class WebViewTimeout(
    private val done: AtomicBoolean,
    private val handler: Handler,
    private val pollMedia: Ref.ObjectRef<Runnable?>,
    private val container: ViewGroup,
    private val webView: WebView,
    private val fetcher: RedditMediaLoader,
    private val error: kotlin.Exception
) : Runnable {
    override fun run() {
        if (done.compareAndSet(false, true)) {
            Log.w("RedditWeb", "Timed out waiting for rendered post page")
            val poll = pollMedia.element ?: throw UninitializedPropertyAccessException("lateinit property pollMedia has not been initialized")
            handler.removeCallbacks(poll)
            container.removeView(webView)
            webView.destroy()
            fetcher.lastException = error; fetcher.deliverResult()
        }
    }
}
