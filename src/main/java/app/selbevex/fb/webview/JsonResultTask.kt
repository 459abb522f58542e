/*
 * Runs on SocialWebViewFetcher.executor. It turns the raw evaluateJavascript value into HTML and
 * applies jsEvaluator to it. If that yields nothing, it asks PlatformLoginChecker.inspectPage for
 * a login URL. It then hands everything to PageReadyTask on the main looper.
 */
package app.selbevex.fb.webview

import android.os.Handler
import android.webkit.WebView
import platforms.Platform
import kotlin.jvm.internal.Ref
import org.json.JSONTokener

internal class JsonResultTask(
    private val site: Platform,
    private val url: String,
    private val handler: Handler,
    private val rawHtml: String?,
    private val jsEvaluator: (String, String) -> Any?,
    private val evaluated: Ref.BooleanRef,
    private val completed: Ref.BooleanRef,
    private val webView: WebView,
    private val webViewHolder: Ref.ObjectRef<Any?>,
    private val expectedSession: Int,
    private val sessionCounter: Ref.IntRef,
    private val attempts: Ref.IntRef,
    private val onComplete: (Result) -> Unit,
    private val onCleanup: ((Result) -> Unit)?,
    private val fallbackUrl: String
) : Runnable {
    override fun run() {
        // evaluateJavascript hands the page source back as a JSON string literal
        val html = runCatching { JSONTokener(rawHtml).nextValue() as? String }.getOrNull().orEmpty()
        val value = if (!html.isBlank()) {
            // An exception thrown by jsEvaluator counts the same as a null value.
            runCatching { jsEvaluator(url, html) }.getOrNull()
        } else {
            null
        }
        // The page is inspected only when jsEvaluator found nothing, so a usable value wins over a
        // login URL.
        val actionUrl = if (value == null && !html.isBlank()) {
            PlatformLoginChecker.inspectPage(site, url, html)
        } else {
            null
        }
        // No shared state is checked here; PageReadyTask does that after it is posted back to the
        // main looper.
        handler.post(PageReadyTask(evaluated, completed, webView, webViewHolder, expectedSession, sessionCounter, value, url, html, actionUrl, attempts, handler, onComplete, onCleanup, fallbackUrl, site, jsEvaluator))
    }
}
