/*
 * Receives WebView page, error and navigation callbacks and hands each one to the screen that owns
 * the WebView, with the branch picked by kind. For the screen kinds, the fragment and its loader
 * or observer hold all the state. This client only reads flags such as isLoadAllowed and
 * hasPendingLogin, updates counters and schedules work on the fragment's handlers. A page's
 * callbacks arrive as start, commit visible, then finish, and kind 0 relies on that order:
 * onPageStarted resets the load flags that onPageFinished checks before it schedules a
 * ComputeTask. The remaining kind serves a script WebView and acts only in onPageFinished.
 */
package app.scroll

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import platforms.Platform
import app.network.NetworkHookInjector
import app.reddit.media.EvaluateScriptRunnable
import app.selbevex.fb.R
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.activities.library.InstagramSavedFragment
import app.selbevex.fb.activities.library.FacebookSavedFragment
import app.selbevex.fb.activities.library.InstagramStoriesFragment
import app.selbevex.fb.activities.library.XTimelineFragment
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.PlatformLoginChecker
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * One client serves several screens, and kind decides which types owner and extra must hold. Kinds
 * 0 to 4 expect FbFragment, FacebookSavedFragment, InstagramSavedFragment, InstagramStoriesFragment and
 * XTimelineFragment as owner, with extra as the WebView they loaded. Any other kind expects an
 * AtomicBoolean owner and a Ref.ObjectRef extra. A mismatched pair fails with ClassCastException
 * on the first callback that casts.
 */
class MultiWebViewClient(val owner: Any, val kind: Int, val extra: Any?) : WebViewClient() {
    /**
     * Only kind 0 acts here: once the page is visible, a login path is reported as blocked instead
     * of getting scripts. Other kinds just call super.
     */
    override fun onPageCommitVisible(view: WebView, url: String) {
        when (kind) {
            0 -> {
                super.onPageCommitVisible(view, url)
                val fragment = owner as FbFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                // The identity check drops callbacks from a WebView the fragment has since
                // replaced, so an old page cannot report blocking or inject into the current one.
                // The same check guards most branches below.
                if (currentWebView === webView) {
                    if (FacebookLoginChecker.isLoginPath(url)) fragment.onBlockedPage(webView, url)
                    else fragment.injectScripts()
                }
            }
            else -> super.onPageCommitVisible(view, url)
        }
    }
    override fun onPageFinished(view: WebView, url: String) {
        when (kind) {
            0 -> {
                super.onPageFinished(view, url)
                val fragment = owner as FbFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView) {
                    if (FacebookLoginChecker.isLoginPath(url)) fragment.onBlockedPage(webView, url)
                    else {
                        // When loading is not allowed, network monitoring is paused on this
                        // WebView. Scripts are still injected, but the one-second ComputeTask is
                        // not scheduled.
                        if (!fragment.isLoadAllowed()) NetworkHookInjector.pauseMonitoring(webView)
                        fragment.injectScripts()
                        // onPageStarted resets pageLoaded and pageFinished. The first finish after
                        // a start therefore sets pageFinished and, if loading is allowed, runs
                        // ComputeTask kind 0 one second later on the fragment's handler. When
                        // pageLoaded is already true, nothing is scheduled.
                        if (!fragment.pageLoaded) {
                            fragment.pageFinished = true
                            if (fragment.isLoadAllowed()) fragment.handler.postDelayed({ ComputeTask(fragment, 0, webView).compute() }, 1000L)
                        }
                    }
                }
            }
            1 -> {
                val fragment = owner as FacebookSavedFragment
                val controller = fragment.webLoader
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView && fragment.isLoadAllowed()) {
                    // The post hook goes in only for the current WebView, only with loading
                    // allowed, and only when the loader has no pending login.
                    if (!controller.hasPendingLogin()) fragment.installPostHook()
                }
            }
            2 -> {
                val fragment = owner as InstagramSavedFragment
                val controller = fragment.loadController
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView && fragment.isLoadAllowed()) {
                    // The page HTML is requested with a ComputeTask of kind 1 as its receiver;
                    // kind 4 does the same with kind 2.
                    if (!controller.hasPendingLogin()) controller.requestPageHtml(webView, ComputeTask(fragment, 1, webView))
                }
            }
            3 -> {
                val fragment = owner as InstagramStoriesFragment
                val currentWebView = fragment.webView
                val controller = fragment.observer
                val webView = extra as WebView
                if (currentWebView === webView) {
                    // tryHandleUrl is asked only when no login is pending. A URL it does not
                    // handle marks a reload as pending. If loading is allowed, every queued
                    // callback on mainHandler is dropped and one readPageHtml is posted 150 ms
                    // out, so finishes close together collapse: finishes at 0 and 100 ms give a
                    // single read at 250 ms. When loading is not allowed, only the pendingReload
                    // flag is set.
                    if (!controller.hasPendingLogin() && !controller.tryHandleUrl(url)) {
                        fragment.pendingReload = true
                        if (fragment.isLoadAllowed()) {
                            val handler = fragment.mainHandler
                            handler.removeCallbacksAndMessages(null)
                            handler.postDelayed({ fragment.readPageHtml() }, 150L)
                        }
                    }
                }
            }
            4 -> {
                val fragment = owner as XTimelineFragment
                val controller = fragment.loadController
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView && fragment.isLoadAllowed()) {
                    if (!controller.hasPendingLogin()) controller.requestPageHtml(webView, ComputeTask(fragment, 2, webView))
                }
            }
            else -> {
                val flag = owner as AtomicBoolean
                // The AtomicBoolean lets the runnable run once. The first onPageFinished that
                // flips it from false to true runs it, and every later finish on any client
                // sharing that flag does nothing. At that point the element must be an
                // EvaluateScriptRunnable; null or any other Runnable throws.
                if (flag.compareAndSet(false, true)) {
                    val ref = extra as Ref.ObjectRef<Runnable?>
                    (ref.element as EvaluateScriptRunnable).run()
                }
            }
        }
    }
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        when (kind) {
            0 -> {
                super.onPageStarted(view, url, favicon)
                val fragment = owner as FbFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView) {
                    if (FacebookLoginChecker.isLoginPath(url)) fragment.onBlockedPage(webView, url)
                    else {
                        // A non-login start bumps both counters and cancels scheduled tasks. It
                        // re-arms the stall checks only while the scroll run is RUNNING and no
                        // load is pending. It then clears pageLoaded and pageFinished so the next
                        // onPageFinished can schedule a ComputeTask again.
                        fragment.loadGeneration++
                        fragment.progressVersion++
                        fragment.cancelScheduledTasks()
                        if (!fragment.loadPending && fragment.scrollState.runState == RunState.RUNNING) fragment.scheduleStallChecks()
                        fragment.pageLoaded = false
                        fragment.pageFinished = false
                        fragment.injectScripts()
                    }
                }
            }
            1 -> {
                val fragment = owner as FacebookSavedFragment
                val controller = fragment.webLoader
                // When the loader's handleNavigation returns false, the attempt count goes back to
                // 0; when it returns true, the count is kept. Kind 2 follows the same rule.
                if (!controller.handleNavigation(url)) fragment.loadAttempts = 0
            }
            2 -> {
                val fragment = owner as InstagramSavedFragment
                val controller = fragment.loadController
                if (!controller.handleNavigation(url)) fragment.loadAttempts = 0
            }
            3 -> {
                val fragment = owner as InstagramStoriesFragment
                val controller = fragment.observer
                if (!controller.handleNavigation(url)) {
                    // A navigation the session does not handle clears queued work and starts a new
                    // epoch. The navigation count is kept: it counts the reloads of one load
                    // (LoadStoriesCoroutine).
                    fragment.mainHandler.removeCallbacksAndMessages(null)
                    fragment.pageEpoch++
                    fragment.pendingReload = false
                }
            }
            4 -> {
                val fragment = owner as XTimelineFragment
                val controller = fragment.loadController
                // Kind 4 does not use the navigation result and resets no counter.
                controller.handleNavigation(url)
            }
            else -> super.onPageStarted(view, url, favicon)
        }
    }
    /**
     * Only kinds 1 and 3 act, and only for a main-frame error on the current WebView; neither
     * calls super. Kind 1 shows its unavailable message unless a login is pending. Kind 3 drops
     * the pending reload and every queued callback before showing its state.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        when (kind) {
            1 -> {
                val fragment = owner as FacebookSavedFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView) if (request?.isForMainFrame == true) if (!fragment.webLoader.hasPendingLogin()) fragment.showMessage(R.string.facebook_saved_unavailable)
            }
            3 -> {
                val fragment = owner as InstagramStoriesFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView) if (request?.isForMainFrame == true) {
                    fragment.pendingReload = false
                    fragment.mainHandler.removeCallbacksAndMessages(null)
                    fragment.showState(R.string.instagram_stories_unavailable)
                }
            }
            else -> super.onReceivedError(view, request, error)
        }
    }
    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        when (kind) {
            0 -> {
                super.onReceivedHttpError(view, request, errorResponse)
                // Unlike the other kinds, this one does not compare against the fragment's current
                // WebView. A blocking status on the main frame always goes to onBlockedPage with the
                // extra WebView.
                if (request?.isForMainFrame == true) if (FbFragment.BLOCKED_STATUS_CODES.contains(errorResponse?.statusCode)) {
                    val fragment = owner as FbFragment
                    fragment.onBlockedPage(extra as WebView, request.url.toString())
                }
            }
            1 -> {
                val fragment = owner as FacebookSavedFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                // The status and URL go to the loader first, and the pending-login check comes
                // after. So if onHttpError leaves a login pending, the unavailable message is not
                // shown. A null response or a subframe request is ignored.
                if (currentWebView === webView) if (request?.isForMainFrame == true) if (errorResponse != null) {
                    val controller = fragment.webLoader
                    val url = request.url.toString()
                    controller.onHttpError(errorResponse.statusCode, url)
                    if (!fragment.webLoader.hasPendingLogin()) fragment.showMessage(R.string.facebook_saved_unavailable)
                }
            }
            2 -> {
                val fragment = owner as InstagramSavedFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                // Kinds 2 to 4 pass the main-frame status and URL to their controller and show
                // nothing themselves.
                if (currentWebView === webView) if (request?.isForMainFrame == true) if (errorResponse != null) {
                    val controller = fragment.loadController
                    val url = request.url.toString()
                    controller.onHttpError(errorResponse.statusCode, url)
                }
            }
            3 -> {
                val fragment = owner as InstagramStoriesFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView) if (request?.isForMainFrame == true) if (errorResponse != null) {
                    val controller = fragment.observer
                    val url = request.url.toString()
                    controller.onHttpError(errorResponse.statusCode, url)
                }
            }
            4 -> {
                val fragment = owner as XTimelineFragment
                val currentWebView = fragment.webView
                val webView = extra as WebView
                if (currentWebView === webView) if (request?.isForMainFrame == true) if (errorResponse != null) {
                    val controller = fragment.loadController
                    val url = request.url.toString()
                    controller.onHttpError(errorResponse.statusCode, url)
                }
            }
            else -> super.onReceivedHttpError(view, request, errorResponse)
        }
    }
    /**
     * Returning true stops the WebView from loading the request, and false lets it load. For kinds
     * 1 to 4, a main-frame URL that the controller takes is stopped before any other check.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        when (kind) {
            0 -> {
                // Kind 0 stops only main-frame login paths, and it reports them as blocked. Every
                // other request loads.
                if (request?.isForMainFrame == true) if (FacebookLoginChecker.isLoginPath(request.url.toString())) {
                    val fragment = owner as FbFragment
                    val webView = extra as WebView
                    val url = request.url.toString()
                    fragment.onBlockedPage(webView, url)
                    return true
                }
                return false
            }
            1 -> {
                if (request?.isForMainFrame == true) {
                    val fragment = owner as FacebookSavedFragment
                    if (fragment.webLoader.tryHandleUrl(request.url.toString())) return true
                }
                // Requests not taken above are stopped unless isFacebookUrl accepts them, and this
                // includes subframe requests.
                return !FacebookLoginChecker.isFacebookUrl(request?.url?.toString())
            }
            2 -> {
                if (request?.isForMainFrame == true) {
                    val fragment = owner as InstagramSavedFragment
                    if (fragment.loadController.tryHandleUrl(request.url.toString())) return true
                }
                // A missing request or URL is stopped. Otherwise only URLs that isPlatformUrl
                // accepts for Instagram load. Kind 4 applies the same rule for X.
                val url = request?.url ?: return true
                return !PlatformLoginChecker.isPlatformUrl(Platform.INSTAGRAM, url.toString())
            }
            3 -> {
                if (request?.isForMainFrame == true) {
                    val fragment = owner as InstagramStoriesFragment
                    if (fragment.observer.tryHandleUrl(request.url.toString())) return true
                }
                // Kind 3 lets every request the observer does not take go ahead and load.
                return false
            }
            4 -> {
                if (request?.isForMainFrame == true) {
                    val fragment = owner as XTimelineFragment
                    if (fragment.loadController.tryHandleUrl(request.url.toString())) return true
                }
                val url = request?.url ?: return true
                return !PlatformLoginChecker.isPlatformUrl(Platform.X, url.toString())
            }
            else -> return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
