/*
 * Hosts a WebView where the user signs in to one of six platforms, or completes an account action
 * started through createIntent, and reports success once both a session cookie and a ready page
 * are seen. The WebViewClient keeps mainFrameLoading, mainFrameFailed and requestId in step with
 * main-frame navigation, and tryCompleteAccount reads them before it inspects a page. That check
 * runs every second from a coroutine while the activity is resumed, after each finished page, and
 * from the Done menu item. Account actions load their return URL before success can be reported,
 * and the flags survive recreation through the saved instance state.
 */
package app.selbevex.fb.activities.login

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.selbevex.fb.R
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.PlatformLoginChecker
import app.selbevex.fb.webview.WebViewUserAgent
import com.google.android.material.appbar.MaterialToolbar
import app.instagram.auth.InstagramSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import gb.CookieUtils
import platforms.Platform

class SocialLoginActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var platform: String
    /**
     * Set only by finishWithSuccess; once true, page starts stop bumping requestId and no further
     * completion attempt runs.
     */
    @JvmField
    var loginDone = false
    private var resumed = false
    /**
     * True while an inspection script is in flight, so the one-second poll does not send a second
     * one.
     */
    private var submitting = false
    /**
     * Bumped on each main-frame page start; an inspection callback compares it with the value
     * taken when its script was sent and drops itself on a mismatch.
     */
    @JvmField
    var requestId = 0
    private var job: Job? = null
    private var mainFrameLoading = true
    private var mainFrameFailed = false
    /**
     * False only for account actions that have not yet loaded their return URL; see the default
     * chosen in onCreate.
     */
    private var targetRequested = true
    private var completionPending = false
    private var attemptCount = 0
    private val handler = Handler(Looper.getMainLooper())
    private var instagramHomeRequested = false
    private var redirectedDataResponse = false

    /**
     * first throws if nothing matches; the exhaustive when in loadReturnUrl shows that each name
     * onCreate accepts matches an entry case-insensitively, for example x matches X.
     */
    internal fun platformDomain(): Platform =
        Platform.entries.first { it.name.equals(platform, ignoreCase = true) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (::webView.isInitialized) {
            webView.requestLayout()
            webView.invalidate()
        }
        ViewCompat.requestApplyInsets(findViewById(R.id.main))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_login)
        platform = intent.getStringExtra("social_login_platform").orEmpty()
        // Unknown or missing platforms close the screen before webView is assigned, which is why
        // the lifecycle methods guard with isInitialized.
        if (platform !in setOf("instagram", "x", "tiktok", "pinterest", "reddit", "threads")) {
            finish()
            return
        }

        val toolbar = findViewById<MaterialToolbar>(R.id.login_toolbar)
        // Only Instagram and X have string resources; other names are capitalised, so tiktok shows
        // as Tiktok.
        toolbar.title = when {
            platform == "instagram" -> getString(R.string.login_instagram)
            platform == "x" -> getString(R.string.login_x)
            else -> platform.replaceFirstChar { it.uppercase() }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // Edge-to-edge drawing leaves insets to the app: the toolbar takes the status bar height
        // as top padding, and the root view takes the side and bottom bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            toolbar.setPadding(toolbar.paddingLeft, systemBars.top, toolbar.paddingRight, toolbar.paddingBottom)
            view.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
            insets
        }

        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.progress_bar)
        // The completion check reads cookies back from this shared CookieManager, so the WebView
        // must accept them.
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }
        if (platform == "instagram") {
            InstagramSession.clearLegacyHostCookies(this)
        } else if (platform == "x") {
            clearLegacyXCookies()
        }
        WebViewUserAgent.applySettingsWithDefaults(webView, 6)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.webChromeClient = LoginChromeClient(this)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (!loginDone) {
                    // A new page invalidates any pending page inspection and the last page's failure.
                    requestId++
                    submitting = false
                    mainFrameLoading = true
                    mainFrameFailed = false
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Cleared on every finished page, even after loginDone; this is what re-enables
                // tryCompleteAccount after a navigation.
                mainFrameLoading = false
                if (!loginDone && resumed) tryCompleteAccount()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                // Only main-frame failures count; a failed subresource request does not block
                // completion.
                if (request?.isForMainFrame == true) {
                    mainFrameFailed = true
                    if (attemptCount != 0) {
                        Toast.makeText(this@SocialLoginActivity, R.string.social_account_action_incomplete, Toast.LENGTH_SHORT).show()
                        attemptCount = 0
                    }
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?,
            ) {
                // HTTP error statuses on the main document, such as a 404 page, also mark the page
                // failed, so its inspection result is rejected even when it reports ready.
                if (request?.isForMainFrame == true) {
                    mainFrameFailed = true
                    if (attemptCount != 0) {
                        Toast.makeText(this@SocialLoginActivity, R.string.social_account_action_incomplete, Toast.LENGTH_SHORT).show()
                        attemptCount = 0
                    }
                }
            }

            // Returning false lets the WebView follow the link itself; the loading flag set here
            // pauses completion checks until onPageFinished clears it.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request?.isForMainFrame == true) {
                    mainFrameFailed = false
                    mainFrameLoading = true
                }
                return false
            }
        }
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back walks the WebView history first and closes the screen only once there
                    // is none.
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                }
            },
        )
        // A saved value wins. Otherwise plain logins start with targetRequested true and can
        // finish on the first ready page, while account actions start with it false, so the return
        // URL is loaded first.
        targetRequested = savedInstanceState?.getBoolean(KEY_TARGET_REQUESTED)
            ?: !intent.getBooleanExtra("social_account_action", false)
        instagramHomeRequested = savedInstanceState?.getBoolean(KEY_INSTAGRAM_HOME_REQUESTED) ?: false
        mainFrameFailed = savedInstanceState?.getBoolean(KEY_MAIN_FRAME_FAILED) ?: false
        mainFrameLoading = savedInstanceState?.getBoolean(KEY_MAIN_FRAME_LOADING) ?: true
        redirectedDataResponse = savedInstanceState?.getBoolean(KEY_REDIRECTED_DATA_RESPONSE) ?: false
        // When the WebView restores its own history from the bundle, the start URL is not loaded
        // again.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            return
        }
        // The start URL extra goes through PlatformLoginChecker.resolveLoginUrl for this platform;
        // if the extra is absent or the result is null, the platform's default login page is
        // loaded.
        val startUrl = intent.getStringExtra("social_action_start_url")
            ?.let { PlatformLoginChecker.resolveLoginUrl(platformDomain(), it) }
        webView.loadUrl(
            startUrl ?: when (platform) {
                "threads" -> "https://www.threads.com/login"
                "instagram" -> "https://www.instagram.com/"
                "tiktok" -> "https://www.tiktok.com/login"
                "reddit" -> "https://www.reddit.com/login/"
                "pinterest" -> "https://www.pinterest.com/login/"
                "x" -> "https://x.com/i/flow/login"
                else -> "https://www.threads.com/login"
            },
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A single Done action is shown; pressing it runs a user-initiated check that reports an
        // incomplete session with a toast.
        menu.add(Menu.NONE, MENU_DONE_ID, Menu.NONE, R.string.social_account_action_done)
            .setIcon(R.drawable.ic_check)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_DONE_ID) {
            tryCompleteAccount(userInitiated = true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // tryCompleteAccount also returns while resumed is false, so once the poll is cancelled no
        // check runs in the background.
        resumed = false
        job?.cancel()
        job = null
        if (::webView.isInitialized) webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Nothing restarts after loginDone, so a finished screen that returns to the foreground
        // runs no further checks.
        if (::webView.isInitialized && !loginDone) {
            resumed = true
            webView.onResume()
            job?.cancel()
            // Periodically checks whether the login has completed while the screen is visible.
            job = lifecycleScope.launch {
                while (isActive) {
                    tryCompleteAccount()
                    delay(1_000L)
                }
            }
        }
    }

    override fun onDestroy() {
        job?.cancel()
        handler.removeCallbacksAndMessages(null)
        if (::webView.isInitialized) {
            webView.stopLoading()
            // A plain client replaces this one before destruction so late page events do not reach
            // this activity's flags, and the view is detached from its parent before destroy.
            webView.webViewClient = WebViewClient()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (!::webView.isInitialized) {
            super.onSaveInstanceState(outState)
            return
        }
        // WebView history goes into the same bundle as the flags, so onCreate can restore both
        // together.
        webView.saveState(outState)
        outState.putBoolean(KEY_TARGET_REQUESTED, targetRequested)
        outState.putBoolean(KEY_INSTAGRAM_HOME_REQUESTED, instagramHomeRequested)
        outState.putBoolean(KEY_MAIN_FRAME_FAILED, mainFrameFailed)
        outState.putBoolean(KEY_MAIN_FRAME_LOADING, mainFrameLoading)
        outState.putBoolean(KEY_REDIRECTED_DATA_RESPONSE, redirectedDataResponse)
        super.onSaveInstanceState(outState)
    }

    /**
     * X moved from twitter.com, and the session check below falls back to that host: cookies left
     * there by an older session are expired first, so only this login's can count.
     */
    private fun clearLegacyXCookies() {
        val cookieManager = CookieManager.getInstance()
        // Each cookie name in the header is expired with Max-Age=0 on .twitter.com; for example,
        // a=1; b=2 yields the names a and b, and duplicate names are set only once.
        val legacyCookieHeader = cookieManager.getCookie("https://twitter.com/").orEmpty()
        legacyCookieHeader.split(';')
            .map { it.trim().substringBefore('=').trim() }
            .filter(String::isNotBlank)
            .distinct()
            .forEach { name ->
                cookieManager.setCookie("https://twitter.com/", "$name=; Max-Age=0; Domain=.twitter.com; Path=/; Secure")
            }
        cookieManager.flush()
    }

    private fun loadReturnUrl() {
        // Marking the target as requested before loading means the next ready page that has a
        // session completes the action.
        targetRequested = true
        mainFrameLoading = true
        webView.loadUrl(
            intent.getStringExtra("social_action_return_url")
                ?.takeIf { PlatformLoginChecker.isPlatformUrl(platformDomain(), it) }
                ?: when (platformDomain()) {
                    Platform.FACEBOOK -> "https://www.facebook.com/"
                    Platform.INSTAGRAM -> "https://www.instagram.com/"
                    Platform.TIKTOK -> "https://www.tiktok.com/"
                    Platform.PINTEREST -> "https://www.pinterest.com/"
                    Platform.X -> "https://x.com/"
                    Platform.REDDIT -> "https://www.reddit.com/"
                    Platform.THREADS -> "https://www.threads.com/"
                },
        )
    }

    private fun tryCompleteAccount(userInitiated: Boolean = false) {
        // Runs only when not done, resumed, with no inspection in flight and no page loading; a
        // pending completion blocks automatic checks but not the Done button.
        if (loginDone || !resumed || submitting || mainFrameLoading || completionPending && !userInitiated) return
        if (userInitiated) {
            completionPending = false
            attemptCount = 0
        }
        val cookieManager = CookieManager.getInstance()
        val domain = Platform.entries.firstOrNull { it.name.equals(platform, ignoreCase = true) } ?: return
        var cookies = cookieManager.getCookie(CookieUtils.getBaseUrl(domain)).orEmpty()
        // For X, when the base URL's cookies hold no session cookie, the twitter.com cookies are
        // checked instead.
        if (platform == "x" && !CookieUtils.hasSessionCookie(domain, cookies)) {
            cookies = cookieManager.getCookie("https://twitter.com/").orEmpty()
        }
        // Without a session cookie no script runs, and only a Done press reports the failure.
        if (!CookieUtils.hasSessionCookie(domain, cookies)) {
            if (userInitiated) {
                Toast.makeText(this, R.string.social_account_action_incomplete, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // The current requestId is captured so that a result from a page which has since started
        // loading again is discarded.
        val attempt = requestId
        submitting = true
        webView.evaluateJavascript(FacebookLoginChecker.pageInspectionScript) { value ->
            if (attempt != requestId || isFinishing || isDestroyed) {
                return@evaluateJavascript
            }
            // Only current results clear submitting here; for a stale one, onPageStarted has
            // already reset it.
            submitting = false
            if (loginDone || mainFrameLoading) {
                return@evaluateJavascript
            }
            val result = try {
                JSONObject(value ?: "null")
            } catch (_: Exception) {
                null
            }
            // Missing or malformed JSON parses to null and fails the ready test, and so does a
            // page whose main frame failed.
            if (result?.optBoolean("ready") != true || mainFrameFailed) {
                if (userInitiated) {
                    Toast.makeText(this, R.string.social_account_action_incomplete, Toast.LENGTH_SHORT).show()
                }
                return@evaluateJavascript
            }
            // Example: an account action starts with targetRequested false, so the first ready
            // page with a session only loads the return URL; after that page finishes, the next
            // check reaches the save below.
            if (!targetRequested) {
                loadReturnUrl()
                return@evaluateJavascript
            }
            // Only Instagram passes a username back, and only when the inspection result holds a
            // non-empty one.
            val username = if (domain == Platform.INSTAGRAM) {
                result.optString("username").takeIf { it.isNotEmpty() }
            } else {
                null
            }
            // The Library and the link fetchers read these sessions from the app's preferences.
            if (domain == Platform.INSTAGRAM) InstagramSession.saveSession(this, cookies, null)
            if (domain == Platform.X) getSharedPreferences("x_auth", Context.MODE_PRIVATE).edit().putString("cookie", cookies).apply()
            finishWithSuccess(username)
        }
    }

    internal fun finishWithSuccess(username: String?) {
        // loginDone is set first so that page events and queued checks stop acting on this screen.
        loginDone = true
        handler.removeCallbacksAndMessages(null)
        CookieManager.getInstance().flush()
        // The result carries a success flag and the Instagram username, which is null for other
        // platforms or when none was found.
        setResult(
            RESULT_OK,
            Intent()
                .putExtra("social_login_success", true)
                .putExtra("instagram_username", username),
        )
        finish()
    }

    private inner class LoginChromeClient(
        private val activity: SocialLoginActivity,
    ) : WebChromeClient() {

        /**
         * The progress bar is hidden once loading reaches 100 and shown again for any lower value.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            activity.progressBar.progress = newProgress
            activity.progressBar.visibility =
                if (newProgress < 100) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * Account action on [platform]: opens [startUrl] (a login or checkpoint page), then
         * [returnUrl] once the session is in place.
         */
        fun createIntent(context: Context, platform: Platform, startUrl: String, returnUrl: String): Intent =
            Intent(context, SocialLoginActivity::class.java)
                .putExtra("social_login_platform", platform.name.lowercase())
                .putExtra("social_action_start_url", startUrl)
                .putExtra("social_action_return_url", returnUrl)
                .putExtra("social_account_action", true)

        const val MENU_DONE_ID = 1
        /**
         * Bundle keys for the flags that onSaveInstanceState writes and onCreate reads back.
         */
        const val KEY_TARGET_REQUESTED = "social_target_requested"
        const val KEY_INSTAGRAM_HOME_REQUESTED = "social_instagram_home_requested"
        const val KEY_MAIN_FRAME_FAILED = "social_main_frame_failed"
        const val KEY_MAIN_FRAME_LOADING = "social_main_frame_loading"
        const val KEY_REDIRECTED_DATA_RESPONSE = "social_redirected_data_response"
    }
}
