/*
 * Watches one WebView's navigation and turns each page load into either an early result or a
 * delayed HTML read. Every callback first checks that no result has been posted yet and that this
 * WebView is still the one held in webViewHolder, so callbacks from a replaced WebView do nothing.
 * onPageStarted opens a new session: it bumps sessionCounter and clears attempts and evaluated.
 * onPageFinished then schedules an HtmlExtractor tagged with that session number. Login paths,
 * main-frame load errors and 401, 403 or 404 responses end the fetch early through
 * SocialWebViewFetcher.postResult.
 */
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

internal class FetchWebViewClient(
    private val site: Platform,
    private val handler: Handler,
    private val completed: Ref.BooleanRef,
    private val webViewHolder: Ref.ObjectRef<Any?>,
    private val onComplete: (Result) -> Unit,
    private val onCleanup: ((Result) -> Unit)?,
    private val webView: WebView,
    private val sessionCounter: Ref.IntRef,
    private val attempts: Ref.IntRef,
    private val evaluated: Ref.BooleanRef,
    private val onWebViewReady: ((WebView) -> Unit)?,
    private val fallbackUrl: String,
    private val jsEvaluator: (String, String) -> Any?
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        // onPageStarted bumps sessionCounter, so an extraction scheduled here is dropped if
        // another page starts first.
        if (!completed.element && webView === webViewHolder.element) {
            // A login path is reported as actionUrl instead of being read, so no HtmlExtractor is
            // scheduled for it.
            if (PlatformLoginChecker.isLoginPath(site, url)) {
                SocialWebViewFetcher.postResult(handler, Result(finalUrl = url, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, url)), completed, webViewHolder, onComplete, onCleanup)
            } else {
                // This runs once for each finished non-login page, not once for each fetch, so a
                // redirecting page can trigger it more than once.
                onWebViewReady?.invoke(webView)
                val session = sessionCounter.element
                // The 100 ms delay comes before the first read of this page; HtmlExtractor is
                // tagged with the session number captured just above.
                handler.postDelayed(HtmlExtractor(completed, webView, webViewHolder, session, sessionCounter, evaluated, fallbackUrl, site, handler, jsEvaluator, attempts, onComplete, onCleanup), 100L)
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (!completed.element && webView === webViewHolder.element) {
            if (PlatformLoginChecker.isLoginPath(site, url)) {
                SocialWebViewFetcher.postResult(handler, Result(finalUrl = url, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, url)), completed, webViewHolder, onComplete, onCleanup)
            } else {
                // Starting a non-login page makes every task queued for the previous page stale
                // and gives the new page a fresh budget of reads.
                sessionCounter.element++
                attempts.element = 0
                evaluated.element = false
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Only main-frame failures end the fetch; errors for subresources such as images or
        // scripts are ignored.
        if (!completed.element && webView === webViewHolder.element && request != null && request.isForMainFrame) {
            val description = error?.description
            // With no description the message is built from the platform, e.g. site.name followed
            // by "page load failed".
            SocialWebViewFetcher.postResult(handler, Result(error = Exception(description?.toString() ?: "${site.name} page load failed")), completed, webViewHolder, onComplete, onCleanup)
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (!completed.element && webView === webViewHolder.element && request != null && request.isForMainFrame && errorResponse != null) {
            val errorCode = errorResponse.statusCode
            val currentUrl = request.url?.toString()
            // Any other status, such as 500, posts nothing here, and the fetch goes on as if no
            // error had occurred.
            when (errorCode) {
                // 401 and 403 carry both the status and a login actionUrl, while 404 carries only
                // the status.
                401, 403 -> SocialWebViewFetcher.postResult(handler, Result(finalUrl = currentUrl, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, currentUrl), httpStatus = errorCode, error = Exception("Server returned code $errorCode")), completed, webViewHolder, onComplete, onCleanup)
                404 -> SocialWebViewFetcher.postResult(handler, Result(finalUrl = currentUrl, httpStatus = errorCode, error = Exception("Server returned code 404")), completed, webViewHolder, onComplete, onCleanup)
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Subframe loads and null requests are never intercepted.
        if (request == null || !request.isForMainFrame) return false
        val nextUrl = request.url?.toString()
        // Only navigation that stays on the requested platform is let through
        return when {
            PlatformLoginChecker.isLoginPath(site, nextUrl) -> {
                SocialWebViewFetcher.postResult(handler, Result(finalUrl = nextUrl, actionUrl = PlatformLoginChecker.resolveLoginUrl(site, nextUrl)), completed, webViewHolder, onComplete, onCleanup)
                true
            }
            // A null URL, or one that resolves to another platform, is blocked by returning true
            // and posts no result.
            nextUrl != null && MultiTypeHandler.resolveSocialPlatform(nextUrl) == site -> false
            else -> true
        }
    }
}
