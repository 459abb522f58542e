/*
 * Decides on the main thread what to do with one processed HTML read. It posts a value, posts a
 * login actionUrl, schedules another read, or gives up and posts the bare HTML.
 */
package app.selbevex.fb.webview

import android.os.Handler
import android.webkit.WebView
import app.selbevex.fb.webview.SocialWebViewFetcher.postResult
import platforms.Platform
import kotlin.jvm.internal.Ref

internal class PageReadyTask(
    private val evaluated: Ref.BooleanRef,
    private val completed: Ref.BooleanRef,
    private val webView: WebView,
    private val webViewHolder: Ref.ObjectRef<Any?>,
    private val expectedSession: Int,
    private val sessionCounter: Ref.IntRef,
    private val result: Any?,
    private val finalUrl: String,
    private val html: String,
    private val actionUrl: String?,
    private val attempts: Ref.IntRef,
    private val handler: Handler,
    private val onComplete: (Result) -> Unit,
    private val onCleanup: ((Result) -> Unit)?,
    private val fallbackUrl: String,
    private val site: Platform,
    private val jsEvaluator: (String, String) -> Any?
) : Runnable {
    override fun run() {
        // The flag is cleared before the guard, so it is reset whether or not this result is used;
        // while it is true, HtmlExtractor refuses to read.
        evaluated.element = false
        if (!completed.element && webView === webViewHolder.element && expectedSession == sessionCounter.element) {
            // attempts is pre-incremented and starts at 0 for each page. Reads 1 to 5 that yield
            // nothing are retried 350 ms later, and a sixth empty read is posted with only
            // finalUrl and html. Counting the first 100 ms delay, that is about 1.85 s of waiting
            // plus the time each read takes.
            when {
                // A value takes precedence over actionUrl, and both branches keep the html
                // alongside it.
                result != null -> postResult(handler, Result(value = result, finalUrl = finalUrl, html = html), completed, webViewHolder, onComplete, onCleanup)
                actionUrl != null -> postResult(handler, Result(finalUrl = finalUrl, html = html, actionUrl = actionUrl), completed, webViewHolder, onComplete, onCleanup)
                // Nothing usable yet: read the page again after a short delay, a limited number of times
                ++attempts.element < 6 -> handler.postDelayed(
                    HtmlExtractor(
                        completed,
                        webView,
                        webViewHolder,
                        expectedSession,
                        sessionCounter,
                        evaluated,
                        fallbackUrl,
                        site,
                        handler,
                        jsEvaluator,
                        attempts,
                        onComplete,
                        onCleanup
                    ),
                    350L
                )
                else -> postResult(handler, Result(finalUrl = finalUrl, html = html), completed, webViewHolder, onComplete, onCleanup)
            }
        }
    }
}
