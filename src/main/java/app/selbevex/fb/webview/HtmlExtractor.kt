/*
 * Reads the current document's HTML from the WebView once each time it is scheduled, both for the
 * first read after a page finishes and for every retry.
 */
package app.selbevex.fb.webview

import android.os.Handler
import android.webkit.WebView
import platforms.Platform
import kotlin.jvm.internal.Ref

internal class HtmlExtractor(
    private val completed: Ref.BooleanRef,
    private val webView: WebView,
    private val webViewHolder: Ref.ObjectRef<Any?>,
    private val expectedSession: Int,
    private val sessionCounter: Ref.IntRef,
    private val evaluated: Ref.BooleanRef,
    private val fallbackUrl: String,
    private val site: Platform,
    private val handler: Handler,
    private val jsEvaluator: (String, String) -> Any?,
    private val attempts: Ref.IntRef,
    private val onComplete: (Result) -> Unit,
    private val onCleanup: ((Result) -> Unit)?
) : Runnable {
    override fun run() {
        if (!completed.element && webView === webViewHolder.element && expectedSession == sessionCounter.element && !evaluated.element) {
            // Setting evaluated before the read stops a second extractor in the same session from
            // starting a parallel read; PageReadyTask clears the flag once the result has been
            // handled.
            evaluated.element = true
            // webView.url can be null, in which case the start URL is what jsEvaluator and the
            // result receive.
            val currentUrl = webView.url ?: fallbackUrl
            webView.evaluateJavascript("document.documentElement.outerHTML", HtmlCallback(completed, webView, webViewHolder, expectedSession, sessionCounter, site, currentUrl, handler, jsEvaluator, evaluated, attempts, onComplete, onCleanup, fallbackUrl))
        }
    }
}
