/*
 * Shows the signed-in Instagram account's stories tray in a three-column grid and opens a tapped
 * story. loadStoriesPage builds one hidden WebView in the host frame, applies the stored cookie
 * and loads the home page. readPageHtml then pulls that page's HTML and passes it to
 * LoadStoriesCoroutine, together with the page epoch, URL and cookie it belongs to. A tapped entry
 * goes through dispatch and loadStoryUrl to InstagramHandler, whose result returns on the UI
 * thread to StoriesCallback. Pause and teardown bump requestEpoch and pageEpoch so that late
 * results are dropped, and every load first yields to a pending login on observer.
 */
package app.selbevex.fb.activities.library

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.download.model.StoryTrayEntry
import app.instagram.auth.InstagramSession
import app.scroll.ContentAdapter
import app.scroll.MultiWebViewClient
import app.selbevex.fb.R
import app.selbevex.fb.webview.WebViewUserAgent
import callbacks.CallbackDispatcher
import kotlinx.coroutines.launch
import platforms.Platform
import handlers.InstagramHandler
import story.StoryHost

/**
 * Instagram stories (Library, Instagram, first tab): the signed-in home page is loaded in a hidden
 * WebView and its stories tray is read from the page HTML (LoadStoriesCoroutine).
 */
class InstagramStoriesFragment : Fragment(R.layout.fragment_instagram_stories), StoryHost {

    /**
     * Created on first use by loadStoriesPage and destroyed in onDestroyView; while it is null,
     * the next onResume takes the fresh-load path.
     */
    var webView: WebView? = null
    /**
     * removeCallbacksAndMessages(null) cancels everything queued here, which loads, pause,
     * teardown and the observer's action-required block all rely on.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the tray entries; its item count decides whether showState's message is visible.
     */
    val adapter = ContentAdapter(this)

    // Bumped per story request; a result for an older request is dropped (StoriesCallback).
    var requestEpoch = 0

    // Bumped per page start; HTML read from an older page is dropped (LoadStoriesCoroutine).
    var pageEpoch = 0

    // Reloads made while the page had no stories tray.
    var navigationCount = 0
    /**
     * Kept after the request starts, so onResume can reopen the same story when the WebView and
     * account are unchanged.
     */
    var pendingStoryUrl: String? = null

    // Set when a page finished and its HTML still has to be read.
    var pendingReload = false

    // The cookie the current page was loaded with.
    var storyAccount: String? = null

    /**
     * The observer is given the home URL, a block that cancels queued work, shows the
     * action-required message and returns true, and a block that reloads with a cleared list.
     */
    val observer =
        SocialRecoveryObserver(
            this,
            Platform.INSTAGRAM,
            { "https://www.instagram.com/" },
            {
                mainHandler.removeCallbacksAndMessages(null)
                showState(R.string.social_account_action_required)
                true
            },
            { loadStoriesPage(false) },
        )

    private var refresh: SwipeRefreshLayout? = null
    private var state: TextView? = null
    private var webViewHost: FrameLayout? = null

    /**
     * Wires the grid, pull-to-refresh and the tappable state text; the WebView is added to
     * webViewHost only later, by loadStoriesPage.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.instagram_stories_list)
        list.layoutManager = GridLayoutManager(requireContext(), 3)
        list.adapter = adapter
        refresh = view.findViewById<SwipeRefreshLayout>(R.id.instagram_stories_refresh).apply {
            setColorSchemeResources(R.color.library_accent)
            // Every kind answers onRefresh alike (CallbackDispatcher.onRefresh).
            setOnRefreshListener(CallbackDispatcher(0, this@InstagramStoriesFragment))
        }
        state = view.findViewById<TextView>(R.id.instagram_stories_state).apply {
            setOnClickListener(ClickDispatcher(2, this@InstagramStoriesFragment))
        }
        webViewHost = view.findViewById(R.id.instagram_stories_webview_host)
    }

    override fun onResume() {
        super.onResume()
        // While a login is pending nothing loads, and the prompt stays up.
        if (observer.hasPendingLogin()) {
            showState(R.string.social_account_action_required)
            return
        }
        webView?.onResume()
        // The same page and account resume as they are; anything else loads afresh.
        if (webView != null && storyAccount == InstagramSession.getStoredCookie(requireContext())) {
            pendingStoryUrl?.let(::loadStoryUrl)
            return
        }
        loadStoriesPage(false)
    }

    override fun onPause() {
        mainHandler.removeCallbacksAndMessages(null)
        // After this bump, a story result still in flight no longer matches its request number and
        // is dropped.
        requestEpoch++
        setRefreshing(false)
        webView?.onPause()
        super.onPause()
    }

    /**
     * Order matters: queued work and in-flight results are invalidated first, then the observer
     * lets go of the WebView, which is then stopped, given a plain client so the old one no longer
     * calls into this fragment, unparented and destroyed.
     */
    override fun onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null)
        requestEpoch++
        pageEpoch++
        observer.detachWebView()
        webView?.let { wv ->
            wv.stopLoading()
            wv.webViewClient = WebViewClient()
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.destroy()
        }
        webView = null
        storyAccount = null
        refresh = null
        state = null
        webViewHost = null
        super.onDestroyView()
    }

    /**
     * Loads the Instagram home page. [keepItems] is a retry of the same load: the shown stories and
     * the retry count stay.
     */
    fun loadStoriesPage(keepItems: Boolean) {
        // A pending login takes priority, and the login is relaunched instead of loading.
        if (observer.hasPendingLogin()) {
            observer.launchLogin()
            return
        }
        // Without a view there is nowhere to put the WebView.
        val host = webViewHost ?: return
        val cookie = InstagramSession.getStoredCookie(requireContext())
        // A missing cookie or a logged-out session clears the list and resets storyAccount, so a
        // later resume tries again.
        if (cookie == null || !InstagramSession.isLoggedIn(requireContext())) {
            storyAccount = null
            adapter.setItems(emptyList())
            showState(R.string.login_instagram)
            return
        }
        var wv = webView
        // First-time setup: the WebView is attached to the host, its settings are applied, the
        // observer is attached and the client is set, all before any URL loads.
        if (wv == null) {
            wv = WebView(requireContext())
            webView = wv
            host.addView(wv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            WebViewUserAgent.applySettingsWithDefaults(wv, 2)
            observer.attachWebView(wv)
            wv.webViewClient = MultiWebViewClient(this, 3, wv)
        }
        // Anything still queued from an earlier attempt is cancelled so it cannot start a second
        // load.
        mainHandler.removeCallbacksAndMessages(null)
        if (!keepItems) {
            navigationCount = 0
            adapter.setItems(emptyList())
        }
        // Recorded before loading, so onResume and readPageHtml know which account the page
        // belongs to.
        storyAccount = cookie
        // Cookies are applied before loadUrl so the home page request carries the session.
        InstagramSession.applyCookies(requireContext(), cookie)
        state?.visibility = View.GONE
        setRefreshing(true)
        wv.loadUrl("https://www.instagram.com/")
    }

    /** Reads the finished page's HTML for the stories tray. */
    fun readPageHtml() {
        // Needs a WebView, an account and a page still owed a read; pendingReload stays set while
        // loading is not allowed, so a later call can still read it.
        val wv = webView ?: return
        val cookie = storyAccount ?: return
        if (!pendingReload || !isLoadAllowed()) return
        pendingReload = false
        // The epoch and URL are captured now because the HTML arrives asynchronously and
        // LoadStoriesCoroutine checks it against them.
        val epoch = pageEpoch
        val url = wv.url ?: return
        // evaluateJavascript delivers the result as a JSON-encoded string; the identity check
        // drops it if teardown or a new WebView replaced this one meanwhile, and the view
        // lifecycle scope cancels the coroutine with the view.
        wv.evaluateJavascript("document.documentElement.outerHTML") { html ->
            if (html != null && webView === wv) {
                viewLifecycleOwner.lifecycleScope.launch(block = LoadStoriesCoroutine(this, wv, epoch, url, cookie, html))
            }
        }
    }

    /**
     * Loading runs only while the fragment is resumed, has a view and has no pending login.
     */
    fun isLoadAllowed(): Boolean = isResumed && view != null && !observer.hasPendingLogin()

    override fun dispatch(story: StoryTrayEntry) {
        // The story page path is built from the entry's name under the Instagram home address.
        loadStoryUrl("https://www.instagram.com/stories/${story.name}/")
    }

    /** Resolves a story page to its media; the result comes back to StoriesCallback. */
    fun loadStoryUrl(url: String) {
        if (observer.hasPendingLogin()) {
            observer.launchLogin()
            return
        }
        if (!isLoadAllowed()) {
            // Opened once the fragment is back.
            pendingStoryUrl = url
            return
        }
        pendingStoryUrl = url
        // Each request gets a new number. For example, with requestEpoch at 2 this request carries
        // 3; a pause then raises the counter to 4, so this result no longer matches.
        val generation = ++requestEpoch
        setRefreshing(true)
        val callback = StoriesCallback(this, generation, url)
        val activity = requireActivity()
        // The handler's answer is moved to the UI thread before StoriesCallback touches views.
        InstagramHandler.handle(activity, url) { result -> activity.runOnUiThread { callback(result) } }
    }

    fun setRefreshing(refreshing: Boolean) {
        // A detached fragment always gets false, so the spinner cannot be turned on after detach.
        refresh?.isRefreshing = refreshing && isAdded
    }

    /**
     * Stops the spinner first, so every message shown this way also ends the refresh animation.
     */
    fun showState(@StringRes message: Int) {
        setRefreshing(false)
        val stateView = state ?: return
        stateView.setText(message)
        // The message shows in place of the list only while there are no stories.
        stateView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }
}
