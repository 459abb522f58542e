/*
 * Receives the page HTML that HtmlExtractor asked evaluateJavascript for and moves its processing
 * off the main thread. The value is dropped if the fetch has ended, if the WebView was replaced,
 * or if a newer page started after the read was scheduled.
 */
package app.selbevex.fb.webview

import android.os.Handler
import android.webkit.ValueCallback
import android.webkit.WebView
import platforms.Platform
import kotlin.jvm.internal.Ref

internal class HtmlCallback(
    private val completed: Ref.BooleanRef,
    private val webView: WebView,
    private val webViewHolder: Ref.ObjectRef<Any?>,
    private val expectedSession: Int,
    private val sessionCounter: Ref.IntRef,
    private val site: Platform,
    private val finalUrl: String,
    private val handler: Handler,
    private val jsEvaluator: (String, String) -> Any?,
    private val evaluated: Ref.BooleanRef,
    private val attempts: Ref.IntRef,
    private val onComplete: (Result) -> Unit,
    private val onCleanup: ((Result) -> Unit)?,
    private val fallbackUrl: String
) : ValueCallback<String> {
    override fun onReceiveValue(rawHtml: String?) {
        if (!completed.element && webView === webViewHolder.element && expectedSession == sessionCounter.element) {
            // JsonResultTask runs on the shared cached pool, so JSON decoding and jsEvaluator stay
            // off the main thread; rawHtml is passed on still JSON-encoded.
            SocialWebViewFetcher.executor.execute(
                JsonResultTask(
                    site,
                    finalUrl,
                    handler,
                    rawHtml,
                    jsEvaluator,
                    evaluated,
                    completed,
                    webView,
                    webViewHolder,
                    expectedSession,
                    sessionCounter,
                    attempts,
                    onComplete,
                    onCleanup,
                    fallbackUrl
                )
            )
        }
    }
}
