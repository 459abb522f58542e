package app.selbevex.fb.webview

import android.graphics.Bitmap
import android.os.Handler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.MultiTypeHandler
import platforms.Platform
import kotlin.jvm.internal.Ref

/**
 * Drives one fetch's WebView. Each callback first checks that the fetch is unfinished and that
 * this WebView is still the current one.
 */
internal class FetchWebViewClient(
    private val site: Platform,
    private val handler: Handler,
    private val completed: Ref.BooleanRef,
    private val webViewHolder: Ref.ObjectRef<Any?>,
    private val onComplete: (Result) -> Unit,
    private val onCleanup: ((Result) -> Unit)?,
    private val webView: WebView,
    private val redirectCount: Ref.IntRef,
    private val attemptCount: Ref.IntRef,
    private val loaded: Ref.BooleanRef,
    private val onWebViewReady: ((WebView) -> Unit)?,
    private val fallbackUrl: String,
    private val jsEvaluator: (String, String) -> Any?
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        // redirectCount acts as the session number. onPageStarted bumps it, so an extraction
        // scheduled here is dropped if another page starts first.
        if (!completed.element && webView === webViewHolder.element) {
            val currentUrl = url
            // A login page ends the fetch at once, with resolveLoginUrl's result as actionUrl and
            // no html.
            if (PlatformLoginChecker.isLoginPath(site, currentUrl)) {
                SocialWebViewFetcher.postResult(handler, Result(finalUrl = currentUrl, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, currentUrl)), completed, webViewHolder, onComplete, onCleanup)
            } else {
                onWebViewReady?.invoke(webView)
                val session = redirectCount.element
                // The read waits 100 ms. A new onPageStarted within that time voids it.
                handler.postDelayed(HtmlExtractor(completed, webView, webViewHolder, session, redirectCount, loaded, fallbackUrl, site, handler, jsEvaluator, attemptCount, onComplete, onCleanup), 100L)
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        val currentUrl: String? = url
        if (!completed.element && webView === webViewHolder.element) {
            if (PlatformLoginChecker.isLoginPath(site, currentUrl)) {
                SocialWebViewFetcher.postResult(handler, Result(finalUrl = currentUrl, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, currentUrl)), completed, webViewHolder, onComplete, onCleanup)
            } else {
                // A new navigation starts a new session and resets the retry count and the read
                // flag.
                redirectCount.element++
                attemptCount.element = 0
                loaded.element = false
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        val req = request
        // Only main-frame failures end the fetch. Subresource errors are ignored.
        if (!completed.element && webView === webViewHolder.element && req != null && req.isForMainFrame) {
            val description = error?.description
            // Falls back to a generic message when the WebView gives no description.
            SocialWebViewFetcher.postResult(handler, Result(error = Exception(description?.toString() ?: "${site.name} page load failed")), completed, webViewHolder, onComplete, onCleanup)
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        val req = request
        if (!completed.element && webView === webViewHolder.element && req != null && req.isForMainFrame && errorResponse != null) {
            val errorCode = errorResponse.statusCode
            val currentUrl = req.url?.toString()
            // Other statuses are left alone, and the page is still read once it finishes. 401 and
            // 403 also carry resolveLoginUrl's result.
            when (errorCode) {
                401, 403 -> SocialWebViewFetcher.postResult(handler, Result(finalUrl = currentUrl, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, currentUrl), httpStatus = errorCode, error = Exception("Server returned code $errorCode")), completed, webViewHolder, onComplete, onCleanup)
                404 -> SocialWebViewFetcher.postResult(handler, Result(finalUrl = currentUrl, httpStatus = errorCode, error = Exception("Server returned code 404")), completed, webViewHolder, onComplete, onCleanup)
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val req = request
        // Subframe and null requests load normally.
        if (req == null || !req.isForMainFrame) return false
        val nextUrl = req.url?.toString()
        // Only navigation that stays on the requested platform is let through
        return when {
            PlatformLoginChecker.isLoginPath(site, nextUrl) -> {
                SocialWebViewFetcher.postResult(handler, Result(finalUrl = nextUrl, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, nextUrl)), completed, webViewHolder, onComplete, onCleanup)
                // Returning true cancels the navigation, and the login url is reported instead.
                true
            }
            // Off-platform and null urls are blocked without ending the fetch, so the current page
            // still finishes and is read.
            nextUrl != null && MultiTypeHandler.resolveSocialPlatform(nextUrl) == site -> false
            else -> true
        }
    }
}
