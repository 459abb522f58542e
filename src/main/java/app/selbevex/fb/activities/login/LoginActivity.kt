package app.selbevex.fb.activities.login

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.n0_2
import androidx.activity.o0_2
import androidx.activity.t_2
import androidx.core.view.f0_2
import androidx.core.view.h0_2
import androidx.lifecycle.a0_2
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.ClickDispatcher
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.WebViewUserAgent
import com.google.android.material.appbar.MaterialToolbar
import compat.CompatActivity
import insets.InsetsDispatcher

class LoginActivity : CompatActivity() {
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var toolbar: MaterialToolbar

    var requestId = 0
    var mainFrameFailed = false
    var finishRequested = false
    var resumed = false
    val handler = Handler(Looper.getMainLooper())
    val pendingTask = a0_2(5, this)
    var targetRequested = false
    var mainFrameLoading = true
    var redirectedDataResponse = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        t_2.a(this, o0_2(0, 0, 2, n0_2.A), 2)
        setContentView(R.layout.activity_login)

        toolbar = findViewById<MaterialToolbar>(R.id.login_toolbar)
        if (intent.getBooleanExtra("facebook_account_action", false)) {
            toolbar.setTitle(R.string.facebook_action_title)
        }
        setActionToolbar(toolbar)
        getCompatActionBar()?.setHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(ClickDispatcher(4, this))
        h0_2.u(findViewById(R.id.main), InsetsDispatcher(9, this))

        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.progress_bar)

        WebViewUserAgent.applySettings(webView, allow3p = true, sandboxed = false)

        webView.webViewClient = LoginWebViewClient(0, this)

        getBackDispatcher().addCallback(this, LoginBackCallback(this, 0))

        // After recreation the saved flags win. On first launch the target counts as requested
        // unless this is an account action.
        targetRequested = savedInstanceState?.getBoolean("facebook_target_requested")
            ?: !intent.getBooleanExtra("facebook_account_action", false)
        mainFrameFailed = savedInstanceState?.getBoolean("facebook_main_frame_failed") ?: false
        mainFrameLoading = savedInstanceState?.getBoolean("facebook_main_frame_loading") ?: true
        redirectedDataResponse = savedInstanceState?.getBoolean("facebook_redirected_data_response") ?: false
        // restoreState returns null when nothing could be restored. Only then is a fresh URL
        // loaded; otherwise the saved history is kept.
        if (savedInstanceState?.let(webView::restoreState) != null) return

        val startUrl = intent.getStringExtra("facebook_start_url")
        // With a start URL, the login URL is built around it together with the return URL.
        // Otherwise the plain login page opens.
        webView.loadUrl(if (startUrl != null) FacebookLoginChecker.buildLoginUrl(startUrl, getReturnUrl()) else "https://www.facebook.com/login")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (::webView.isInitialized) {
            webView.requestLayout()
            webView.invalidate()
        }

        val root = findViewById<View>(R.id.main)
        f0_2.c(root)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, 1, 0, R.string.facebook_action_done)
            .setIcon(R.drawable.ic_check)
            .setShowAsAction(2)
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
        // Removing first keeps a single pending task queued across repeated resumes.
        handler.removeCallbacks(pendingTask)
        handler.post(pendingTask)
    }

    override fun onPause() {
        resumed = false
        // Drops every queued task so none runs while paused. onResume posts pendingTask again.
        handler.removeCallbacksAndMessages(null)
        webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        // webView may be unassigned if onCreate stopped early. A plain client is set before
        // destroy so the login client gets no further callbacks.
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.webViewClient = WebViewClient()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        webView.saveState(outState)
        outState.putBoolean("facebook_target_requested", targetRequested)
        outState.putBoolean("facebook_main_frame_failed", mainFrameFailed)
        outState.putBoolean("facebook_main_frame_loading", mainFrameLoading)
        outState.putBoolean("facebook_redirected_data_response", redirectedDataResponse)
        super.onSaveInstanceState(outState)
    }

    fun requestFinish(userInitiated: Boolean) {
        // Finishing starts at most once and only while resumed, because finishRequested is never
        // cleared here.
        if (!resumed || finishRequested || isFinishing || isDestroyed) return
        // While the main frame is still loading, finishing is refused. Only a user tap shows the
        // toast; automatic calls return silently.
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

    fun getReturnUrl(): String {
        // A return URL that is not a Facebook URL falls back to the Facebook home page.
        return intent.getStringExtra("facebook_return_url")
            ?.takeIf(FacebookLoginChecker::isFacebookUrl)
            ?: "https://www.facebook.com/"
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
