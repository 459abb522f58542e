/*
 * Shows a desktop-mode WebView where the user signs in to Facebook or completes an account action
 * that starts at a given page. The activity then runs a page inspection script and hands its
 * result to FacebookLoginCallback. LoginWebViewClient tracks main-frame loading and bumps a
 * request id on each page start. A check runs only while resumed, only when no main-frame load is
 * in progress, and only if no check is already pending. It is triggered after each finished page,
 * on resume, or by the Done item. The load flags and the WebView history are kept across
 * recreation through the saved-state bundle.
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
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.ClickDispatcher
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.WebViewUserAgent
import callbacks.CallbackDispatcher
import com.google.android.material.appbar.MaterialToolbar

class LoginActivity : AppCompatActivity() {
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var toolbar: MaterialToolbar

    /**
     * Incremented on every main-frame page start, so a check launched under an older value belongs
     * to a page that has since been replaced.
     */
    var requestId = 0
    /**
     * Set when a main-frame request errors and cleared on each page start; it is saved across
     * recreation.
     */
    var mainFrameFailed = false
    /**
     * True while an inspection is in flight, which blocks a second one until the callback answers
     * or a new page starts.
     */
    var finishRequested = false
    /**
     * Follows onResume and onPause; requestFinish does nothing while this is false.
     */
    var resumed = false
    /**
     * Main-looper handler whose queued callbacks are all dropped in onPause and onDestroy.
     */
    val handler = Handler(Looper.getMainLooper())
    // The check run on resume; it finishes only once a session is in place.
    val pendingTask = Runnable { requestFinish(userInitiated = false) }
    var targetRequested = false
    /**
     * Starts true, so both Done and the automatic check stay blocked until the first page
     * finishes.
     */
    var mainFrameLoading = true
    var redirectedDataResponse = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_login)

        toolbar = findViewById<MaterialToolbar>(R.id.login_toolbar)
        if (intent.getBooleanExtra("facebook_account_action", false)) {
            toolbar.setTitle(R.string.facebook_action_title)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(ClickDispatcher(4, this))
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), CallbackDispatcher(9, this))

        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.progress_bar)

        WebViewUserAgent.applySettings(webView, desktop = true, noImages = false)

        webView.webViewClient = LoginWebViewClient(this)

        onBackPressedDispatcher.addCallback(this, LoginBackCallback(this))

        // Without saved state, the target counts as already requested for a plain login and not
        // yet requested for an account action.
        targetRequested = savedInstanceState?.getBoolean("facebook_target_requested")
            ?: !intent.getBooleanExtra("facebook_account_action", false)
        mainFrameFailed = savedInstanceState?.getBoolean("facebook_main_frame_failed") ?: false
        mainFrameLoading = savedInstanceState?.getBoolean("facebook_main_frame_loading") ?: true
        redirectedDataResponse = savedInstanceState?.getBoolean("facebook_redirected_data_response") ?: false
        // restoreState returns null when nothing was restored, and a null bundle also gives null.
        // If history was restored, the page is not loaded again.
        if (savedInstanceState?.let(webView::restoreState) != null) return

        val startUrl = intent.getStringExtra("facebook_start_url")
        // For an account action, FacebookLoginChecker wraps the start URL with the return URL;
        // otherwise the plain login page is loaded.
        webView.loadUrl(if (startUrl != null) FacebookLoginChecker.buildLoginUrl(startUrl, returnUrl) else "https://www.facebook.com/login")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The WebView is laid out again only if onCreate has already assigned it.
        if (::webView.isInitialized) {
            webView.requestLayout()
            webView.invalidate()
        }

        val root = findViewById<View>(R.id.main)
        // This reruns the insets listener that onCreate set on the root view, so it sees the new
        // configuration.
        ViewCompat.requestApplyInsets(root)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item id 1 is the Done action that onOptionsItemSelected matches.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.facebook_action_done)
            .setIcon(R.drawable.ic_check)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1) {
            requestFinish(userInitiated = true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        webView.onResume()
        // Removing before posting leaves at most one queued check, and posting defers it until
        // onResume has returned.
        handler.removeCallbacks(pendingTask)
        handler.post(pendingTask)
    }

    override fun onPause() {
        resumed = false
        // This clears the queued check along with anything else posted, so nothing runs while the
        // activity is paused.
        handler.removeCallbacksAndMessages(null)
        webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        if (::webView.isInitialized) {
            webView.stopLoading()
            // Swapping in a plain client keeps LoginWebViewClient from receiving callbacks during
            // teardown.
            webView.webViewClient = WebViewClient()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The WebView history is written into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState)
        outState.putBoolean("facebook_target_requested", targetRequested)
        outState.putBoolean("facebook_main_frame_failed", mainFrameFailed)
        outState.putBoolean("facebook_main_frame_loading", mainFrameLoading)
        outState.putBoolean("facebook_redirected_data_response", redirectedDataResponse)
        super.onSaveInstanceState(outState)
    }

    fun requestFinish(userInitiated: Boolean) {
        // One check runs at a time and only while resumed; its answer or the next page start
        // clears finishRequested.
        if (!resumed || finishRequested || isFinishing || isDestroyed) return
        // While the main frame is still loading, a user tap only shows a toast and an automatic
        // check is dropped; onPageFinished tries again.
        if (mainFrameLoading) {
            if (userInitiated) Toast.makeText(this, R.string.facebook_action_incomplete, Toast.LENGTH_SHORT).show()
            return
        }
        finishRequested = true
        val expectedRequestId = requestId
        // The script result is checked against the request id captured here.
        webView.evaluateJavascript(
            FacebookLoginChecker.pageInspectionScript,
            FacebookLoginCallback(expectedRequestId, this, userInitiated)
        )
    }

    /**
     * Falls back to the Facebook home page when the extra is missing or fails isFacebookUrl.
     */
    val returnUrl: String
        get() = intent.getStringExtra("facebook_return_url")
            ?.takeIf(FacebookLoginChecker::isFacebookUrl)
            ?: "https://www.facebook.com/"

    /** Tracks the main-frame load: Done and the automatic check wait until it has finished. */
    class LoginWebViewClient(private val activity: LoginActivity) : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // A new page invalidates any page inspection still running, so another may start.
            activity.requestId++
            activity.finishRequested = false
            activity.mainFrameLoading = true
            activity.mainFrameFailed = false
            activity.progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            activity.mainFrameLoading = false
            activity.progressBar.visibility = View.GONE
            // An automatic check follows every finished page, subject to the guards in
            // requestFinish.
            activity.requestFinish(userInitiated = false)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Errors on subresources are ignored; only main-frame failures are recorded.
            if (request?.isForMainFrame == true) {
                activity.mainFrameFailed = true
            }
        }
    }

    /** Back goes back in the page history first, and leaves the screen only at its start. */
    class LoginBackCallback(private val activity: LoginActivity) : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            if (activity.webView.canGoBack()) {
                activity.webView.goBack()
            } else {
                activity.finish()
            }
        }
    }

    companion object {
        const val INITIAL_STATE = 0

        /**
         * Facebook account action: opens [startUrl] (a login or checkpoint page), then [returnUrl]
         * once the session is in place.
         */
        fun createIntent(context: Context, startUrl: String, returnUrl: String): Intent =
            Intent(context, LoginActivity::class.java)
                .putExtra("facebook_start_url", startUrl)
                .putExtra("facebook_return_url", returnUrl)
                .putExtra("facebook_account_action", true)
    }
}
