/*
 * Runs on the main looper to create and configure the WebView for one fetch. It attaches a
 * FetchWebViewClient, posts a delayed WebLoadTask due after timeoutMs, and starts loading. The
 * WebView goes into webViewHolder first, and the other tasks compare against it to tell current
 * callbacks from stale ones.
 */
package app.selbevex.fb.webview

import android.content.Context
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import app.selbevex.fb.utils.WebLoadTask
import platforms.Platform
import kotlin.jvm.internal.Ref

internal class WebViewLoader(
    private val completed: Ref.BooleanRef,
    private val onStart: (() -> Unit)?,
    private val context: Context,
    private val webViewHolder: Ref.ObjectRef<Any?>,
    private val desktopMode: Boolean,
    private val onCreated: ((WebView, FinishCallback) -> Unit)?,
    private val finishGuard: FinishCallback,
    private val handler: Handler,
    private val timeoutMs: Long,
    private val url: String,
    private val site: Platform,
    private val onComplete: (Result) -> Unit,
    private val onCleanup: ((Result) -> Unit)?,
    private val sessionCounter: Ref.IntRef,
    private val attempts: Ref.IntRef,
    private val evaluated: Ref.BooleanRef,
    private val onWebViewReady: ((WebView) -> Unit)?,
    private val jsEvaluator: (String, String) -> Any?
) : Runnable {
    override fun run() {
        // If the fetch finished before this task ran, no WebView is created and onStart is
        // skipped.
        if (completed.element) return
        onStart?.invoke()
        val webView = WebView(context)
        // The WebView is stored before the client is attached and the load starts, because
        // FetchWebViewClient ignores callbacks from any WebView that is not in the holder.
        webViewHolder.element = webView
        if (desktopMode) {
            WebViewUserAgent.applySettings(webView, desktop = true, noImages = true)
        } else {
            WebViewUserAgent.applySettingsWithDefaults(webView, 2)
        }
        CookieManager.getInstance().apply {
            // CookieManager is process-wide, so accepting cookies here affects other WebViews too;
            // third-party cookies are enabled only for this one.
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }
        // Set after the settings helpers, so it overrides whatever cache mode they chose.
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // onCreated runs before the client is attached and the load starts, so it can still change
        // the WebView, and it receives finishGuard to end the fetch itself.
        onCreated?.invoke(webView, finishGuard)
        webView.webViewClient =
            FetchWebViewClient(
                site,
                handler,
                completed,
                webViewHolder,
                onComplete,
                onCleanup,
                webView,
                sessionCounter,
                attempts,
                evaluated,
                onWebViewReady,
                url,
                jsEvaluator
            )
        // Posted once per fetch and timed from this point rather than from any page load, e.g.
        // 15000 ms with the default timeoutMs.
        handler.postDelayed(
            WebLoadTask(
                completed,
                site,
                handler,
                webViewHolder,
                onComplete,
                onCleanup,
                1
            ),
            timeoutMs
        )
        // Loading starts last, once the client and the delayed task are both in place.
        webView.loadUrl(url)
    }
}
