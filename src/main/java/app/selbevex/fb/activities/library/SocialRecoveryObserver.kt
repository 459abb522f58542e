/*
 * Watches a fragment's web view for platform login pages and 401/403 responses, then launches a
 * login activity and keeps the web view waiting until the login is done. Its flags move in order:
 * startLogin records loginUrl and may set launchPending, launchLogin turns that into
 * loginInProgress, onPageReady sets loginReady, and resetAndResume clears them all and restarts
 * the web view. While none of these flags is set and the host is resumed, a 2000 ms timer inspects
 * the page. onCreate restores the flags from the host's saved state under stateKey.
 */
package app.selbevex.fb.activities.library

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.activities.login.SocialLoginActivity
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.PlatformLoginChecker
import callbacks.CallbackDispatcher
import platforms.Platform
import app.scroll.PageInspectionCallback

/**
 * Sends the web view to the platform's login screen when it reaches a login page,
 * and resumes it once the login has finished.
 */
class SocialRecoveryObserver(
    val host: Fragment,
    val platform: Platform,
    val defaultTarget: () -> Any?,
    val onLoginStarted: () -> Any?,
    val onLoginTimeout: () -> Any?,
) : DefaultLifecycleObserver {

    val handler = Handler(Looper.getMainLooper())
    val loginLauncher = host.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(8, this))

    var loginTarget: String? = null
    var loginUrl: String? = null
    /**
     * Set from launch until onPageReady. While set, launchLogin refuses a second launch.
     */
    var loginInProgress = false
    /**
     * Stays set while the host is not resumed, so onResume can launch the deferred login.
     */
    var launchPending = false
    var loginReady = false
    /**
     * Stays true after a login finishes. While true, a later login page records loginUrl without
     * opening the login screen, until clearAttempted runs with no login pending.
     */
    var loginAttempted = false
    var reloadLoginUrl = false
    /**
     * Incremented on every attach, detach and navigation check. requestPageHtml passes its current
     * value to the inspection callback.
     */
    var loadGeneration = 0
    var webView: WebView? = null

    /**
     * Includes the platform name, so observers for different platforms on one host register
     * distinct keys.
     */
    val stateKey = "social_account_recovery_" + platform.name

    // Inspects the page for a checkpoint while nothing else happens, every 2 s.
    val timeoutTask = Runnable { webView?.let { requestPageHtml(it) { scheduleTimeout() } } }

    /**
     * Adding the observer replays lifecycle events up to the host's current state, so onCreate may
     * run at once and read the restored bundle.
     */
    init {
        host.savedStateRegistry.registerSavedStateProvider(
            stateKey,
            StateBundleProvider(0, this),
        )
        host.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Returns on a first creation with no restored bundle. webView, reloadLoginUrl and
        // loadGeneration are never restored.
        val bundle =
            host.savedStateRegistry.consumeRestoredStateForKey(stateKey) ?: return

        loginUrl = bundle.getString("url")
        loginTarget = bundle.getString("target")
        loginInProgress = bundle.getBoolean("inProgress")
        launchPending = bundle.getBoolean("launchPending")
        loginReady = bundle.getBoolean("ready")
        loginAttempted = bundle.getBoolean("attempted")
    }

    override fun onResume(owner: LifecycleOwner) {
        // Order matters here. A finished login is applied first, then a deferred launch. The
        // inspection timer restarts only when no login is pending.
        if (loginReady) {
            resetAndResume()
        } else if (launchPending) {
            launchLogin()
        } else if (!hasPendingLogin()) {
            scheduleTimeout()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // Removes every queued callback, including the timeout task. onResume schedules it again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy(owner: LifecycleOwner) = detachWebView()

    fun attachWebView(view: WebView?) {
        webView = view
        // A new view invalidates inspections started for the previous one.
        loadGeneration++
        if (host.isResumed && !hasPendingLogin()) {
            scheduleTimeout()
        }
    }

    fun detachWebView() {
        handler.removeCallbacksAndMessages(null)
        loadGeneration++
        webView = null
        reloadLoginUrl = false
    }

    /**
     * Starts the login flow when a platform URL answers with 401 or 403.
     */
    fun onHttpError(statusCode: Int, url: String?) {
        if (statusCode in listOf(401, 403) && PlatformLoginChecker.isPlatformUrl(platform, url)) {
            startLogin(url, reloadImmediately = false)
        }
    }

    /**
     * Runs the page inspection script on the attached web view.
     */
    fun requestPageHtml(view: WebView, callback: () -> Any?) {
        // Skips stale views, pending logins and a paused host. The generation is captured before
        // the script runs, so its result can be matched against later attaches, detaches or
        // navigations.
        if (webView !== view || hasPendingLogin() || !host.isResumed) return
        val generation = loadGeneration
        view.evaluateJavascript(FacebookLoginChecker.pageInspectionScript,
            PageInspectionCallback(this, view, generation, callback, 2))
    }

    fun onPageReady() {
        // If the host is not resumed, loginReady stays true and resetAndResume runs later from
        // onResume.
        if (!hasPendingLogin()) return
        loginInProgress = false
        loginReady = true
        if (host.isResumed && host.view != null) {
            resetAndResume()
        }
    }

    fun clearAttempted() {
        if (!hasPendingLogin()) {
            loginAttempted = false
        }
    }

    fun handleNavigation(url: String?): Boolean {
        // Bumped for every navigation, even one that is not a login page, so inspections of the
        // previous page can be told apart.
        loadGeneration++

        if (!PlatformLoginChecker.isLoginPath(platform, url)) return false
        startLogin(url, reloadImmediately = false)
        return true
    }

    fun tryHandleUrl(url: String?): Boolean {
        if (!PlatformLoginChecker.isLoginPath(platform, url)) return false
        startLogin(url, reloadImmediately = true)
        return true
    }

    fun startLogin(url: String?, reloadImmediately: Boolean) {
        // Allows only one login at a time. Another login page seen while one is pending is
        // ignored.
        if (hasPendingLogin() || !host.isAdded || host.view == null) return

        loginTarget = defaultTarget() as String?
        loginUrl = PlatformLoginChecker.resolveLoginUrl(platform, url)
        // A reload is only requested when a web view is attached.
        reloadLoginUrl = reloadImmediately && webView != null
        // Only the first attempt opens the login screen automatically.
        launchPending = !loginAttempted
        loginAttempted = true

        // Cancels the inspection timer and stops the current load before notifying the caller.
        handler.removeCallbacksAndMessages(null)
        webView?.stopLoading()
        onLoginStarted()

        // When not resumed, launchPending stays set and onResume launches later.
        if (host.isResumed && launchPending) {
            launchLogin()
        }
    }

    fun launchLogin() {
        val url = loginUrl ?: return

        // loginInProgress prevents a double launch, for example from startLogin followed by
        // onResume.
        if (!host.isAdded || host.view == null || loginInProgress) return

        loginInProgress = true
        launchPending = false

        val intent = when (platform) {
            Platform.FACEBOOK -> LoginActivity.createIntent(
                host.requireContext(),
                url,
                loginTarget ?: defaultTarget() as String,
            )

            else -> SocialLoginActivity.createIntent(
                host.requireContext(),
                platform,
                url,
                loginTarget ?: defaultTarget() as String,
            )
        }
        loginLauncher.launch(intent)
    }

    fun resetAndResume() {
        loginUrl = null
        loginTarget = null
        launchPending = false
        loginReady = false
        loginInProgress = false
        (host.parentFragment as? PlatformLibraryFragment)?.stopOtherFragments(host)
        webView?.onResume()
        onLoginTimeout()
        scheduleTimeout()
    }

    fun hasPendingLogin(): Boolean = loginUrl != null || loginInProgress || loginReady

    fun scheduleTimeout() {
        handler.removeCallbacks(timeoutTask)
        if (webView != null && host.isResumed && !hasPendingLogin()) {
            // requestPageHtml receives scheduleTimeout as its callback, so each inspection can
            // queue the next one until a login becomes pending or the host pauses.
            handler.postDelayed(timeoutTask, 2000)
        }
    }
}
