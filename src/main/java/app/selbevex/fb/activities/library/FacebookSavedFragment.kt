/*
 * Shows the user's saved Facebook posts in a list by loading the saved page in a WebView placed in
 * the layout's host frame and reading the page's own GraphQL traffic. loadSavedPage creates the
 * WebView once, registers the FacebookSavedBridge message listener and installs a document-start
 * script that forwards same-origin /api/graphql requests stamped with a fresh documentToken.
 * Forwarded responses reach handleResponse, pass through the session check and are parsed
 * elsewhere; parsed pages come back to applyPage, which merges posts and advances cursor
 * pagination. Paging is driven by scrolling the page to its end, under a 20-second timeout on the
 * main-thread handler. requestId is bumped by pause, destroy, each new load, each post fetch and a
 * login takeover, and openPost hands its current value to FetchCallback.
 */
package app.selbevex.fb.activities.library

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.selbevex.fb.R
import app.selbevex.fb.activities.download.MediaAdapter
import app.selbevex.fb.activities.home.CallbackDispatcher
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.WebViewUserAgent
import app.network.NetworkHookModel
import androidx.viewbinding.ViewBindings
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import databinding.FacebookSavedBinding
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import app.media.MediaUtils
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import handlers.FacebookHandler
import app.facebook.saved.FacebookSavedPost
import app.facebook.saved.FacebookSavedPage
import platforms.Platform
import app.scroll.MultiWebViewClient
import app.scroll.ProviderFactory
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

class FacebookSavedFragment : Fragment(R.layout.fragment_facebook_saved) {

    /**
     * Null before onViewCreated and after onDestroyView; isSessionValid, isLoadAllowed and
     * updateViews treat null as "no view".
     */
    var binding: FacebookSavedBinding? = null
    /**
     * Created lazily by the first loadSavedPage and destroyed in onDestroyView, so it lives only
     * as long as the view.
     */
    var webView: WebView? = null
    /**
     * Handle of the document-start script; each load removes the old one first so new documents
     * receive only the latest token.
     */
    var bridgeScript: ScriptHandler? = null
    /**
     * A random UUID per load; empty means no load is current, and isSessionValid rejects an empty
     * token.
     */
    var documentToken = ""
    /**
     * Snapshot of the stored cookie string taken at load time, compared later with the stored
     * value to detect an account change.
     */
    var cookies: String? = null
    var requestId = 0
    /**
     * True from loadSavedPage or loadMore until applyPage accepts a page or showMessage ends the
     * load.
     */
    var loading = false
    /**
     * Set by loadMore; while it is true, loadMore does nothing.
     */
    var loadMoreRequested = false
    var loadAttempts = 0
    /**
     * Cleared by each load and in onDestroyView; installPostHook does nothing while it is set.
     */
    var pendingLoad = false
    /**
     * String resource for the state text; null means the state shows facebook_saved_empty.
     */
    var statusMessage: Int? = null

    /**
     * Kept on the fragment rather than the view, so items survive view recreation and
     * onViewCreated can refill the adapter.
     */
    var pageState = LibraryPagination<FacebookSavedPost>()
    /**
     * Replaced with a new UUID on every loadMore request.
     */
    var sessionId = ""
    /**
     * Post the user asked to open; retried after a page is applied or on resume until something
     * clears it.
     */
    var pendingPost: FacebookSavedPost? = null
    /**
     * Every removeCallbacksAndMessages(null) on it cancels the timeout, the retry scroll and any
     * posted installPostHook at once.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * The first callback runs when a login takes over; the second passes a dismissal on to
     * webAccessHandler.
     */
    val webLoader = SocialRecoveryObserver(
        this,
        Platform.FACEBOOK,
        ProviderFactory(2),
        {
            // A login took over: the load in progress is abandoned until it finishes.
            handler.removeCallbacksAndMessages(null)
            // Changes the request id, so a fetch started by openPost no longer holds the current
            // one.
            requestId++
            showMessage(R.string.social_account_action_required)
        },
        { webAccessHandler.onDismissed() },
    )

    // Receives the page's forwarded network traffic.
    val webAccessHandler = WebAccessHandler(this)

    /**
     * Tapping a row opens the post; the second action shows its text.
     */
    val postAdapter =
        MediaAdapter(
            ::openPost,
            ::readPostText
        )

    // The parse of hooked responses and the post text dialog (home CallbackDispatcher 3 and 2).
    private val savedPageParser =
        CallbackDispatcher(1, this, FacebookSavedFragment::class.java, "handleResponse", "handleResponse(Lapp/network/NetworkHookModel;)V", 0, 3)
    private val postTextDialog =
        CallbackDispatcher(1, this, FacebookSavedFragment::class.java, "readPostText", "readPostText(Lapp/facebook/saved/FacebookSavedPost;)V", 0, 2)

    /**
     * Hook bridge that hands each captured response to handleResponse.
     */
    val networkHook =
        NetworkHookBridge(::handleResponse)

    /**
     * Fires 20 seconds after scheduleTimeout; showMessage then clears loading, so a late page is
     * no longer accepted as the current load.
     */
    val timeoutRunnable =
        Runnable { if (loading) showMessage(R.string.facebook_saved_unavailable) }

    // Scrolling the saved page to its end makes it request the next page.
    val retryRunnable =
        Runnable { webView?.evaluateJavascript("window.scrollTo(0, document.body.scrollHeight);", null) }

    /**
     * Both listeners get this fragment and are removed from the list in onDestroyView.
     */
    val scrollListener =
        ScrollListener(0, this)

    val touchListener =
        LoadMoreTouchListener(0, this)

    /**
     * Order matters: the handler is cleared so no timeout or scroll runs against a destroyed
     * WebView, and the token is emptied so later messages fail isSessionValid.
     */
    override fun onDestroyView() {
        webLoader.detachWebView()
        handler.removeCallbacksAndMessages(null)
        requestId++
        documentToken = ""
        pendingLoad = false
        bridgeScript?.remove()
        bridgeScript = null

        binding?.run {
            list.removeOnScrollListener(scrollListener)
            list.removeOnItemTouchListener(touchListener)
            list.setAdapter(null)
        }

        webView?.run {
            stopLoading()
            WebViewCompat.removeWebMessageListener(this, "FacebookSavedBridge")
            // A plain client replaces MultiWebViewClient so page callbacks during teardown no
            // longer reach this fragment; the view is detached before destroy.
            webViewClient = WebViewClient()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }

        webView = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Cancels the timeout and retry but leaves loading set, so onResume can tell that a load was
     * interrupted and pick it up again.
     */
    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        requestId++
        binding?.refresh?.isRefreshing = false
        binding?.moreProgress?.isVisible = false
        webView?.run {
            NetworkHookInjector.pauseMonitoring(this)
            onPause()
        }
        super.onPause()
    }

    /**
     * Takes one of four paths: a pending login only shows a message; missing cookies reset
     * everything; the same WebView with unchanged cookies resumes; anything else starts a fresh
     * load.
     */
    override fun onResume() {
        super.onResume()

        if (webLoader.hasPendingLogin()) {
            showMessage(R.string.social_account_action_required)
            return
        }

        webView?.onResume()

        // Logged out: the token, snapshot, pending post and paging state are all dropped so
        // nothing from the old account stays visible.
        if (!MediaUtils.hasFacebookCookies(requireContext())) {
            documentToken = ""
            cookies = null
            pendingPost = null
            webView?.stopLoading()
            pageState = LibraryPagination()
            postAdapter.items = emptyList()
            postAdapter.notifyDataSetChanged()
            showMessage(R.string.facebook_saved_login)
            return
        }

        // Same account as when loading began. An interrupted load gets a new timeout and either
        // scrolls for the next page (first page already in) or re-hooks the page for the first
        // one.
        if (webView != null && cookies == MediaUtils.getSaverPreferences(requireContext()).getString("cookies", null)) {
            webView?.let { NetworkHookInjector.inject(it) }
            updateViews()
            if (loading) {
                scheduleTimeout()
                if (pageState.loaded) handler.post(retryRunnable) else handler.post { installPostHook() }
            } else {
                pendingPost?.let(::openPost)
            }
            return
        }

        // The account changed or no WebView exists yet, so replace=false discards the old list
        // before loading.
        pendingPost = null
        loadSavedPage(replace = false)
    }

    /**
     * Builds the binding by hand and fails with the first required view id missing from the
     * layout.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Fails with the name of the first id missing from the layout.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val list = ViewBindings.findChildViewById<RecyclerView>(view, R.id.facebook_saved_list)
            ?: throw missingView(R.id.facebook_saved_list)
        val moreProgress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.facebook_saved_more_progress)
            ?: throw missingView(R.id.facebook_saved_more_progress)
        val refresh = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, R.id.facebook_saved_refresh)
            ?: throw missingView(R.id.facebook_saved_refresh)
        val state = ViewBindings.findChildViewById<TextView>(view, R.id.facebook_saved_state)
            ?: throw missingView(R.id.facebook_saved_state)
        val webviewHost = ViewBindings.findChildViewById<FrameLayout>(view, R.id.facebook_saved_webview_host)
            ?: throw missingView(R.id.facebook_saved_webview_host)
        val binding = FacebookSavedBinding(view as LinearLayout, list, moreProgress, refresh, state, webviewHost)

        binding.list.run {
            layoutManager = GridLayoutManager(requireContext(), 1)
            adapter = postAdapter
            // One pixel at mdpi; density 2.75 gives 2, and 0.75 would give 0, raised to 1.
            val spacing = (this@FacebookSavedFragment.resources.displayMetrics.density).toInt().coerceAtLeast(1)
            addItemDecoration(SpacingDecoration(spacing))
            addOnScrollListener(scrollListener)
            addOnItemTouchListener(touchListener)
        }

        binding.refresh.run {
            setColorSchemeResources(R.color.library_accent)
            setOnRefreshListener {
                loadSavedPage(replace = true)
            }
        }

        // Tapping the state text either finishes the pending login or reloads from the first page.
        binding.state.setOnClickListener {
            if (webLoader.hasPendingLogin()) webLoader.launchLogin() else loadSavedPage(replace = true)
        }

        this.binding = binding
        postAdapter.items = pageState.items()
        postAdapter.notifyDataSetChanged()
    }

    /**
     * Called by networkHook for each forwarded request the page made.
     */
    private fun handleResponse(response: NetworkHookModel) {
        // Responses are dropped when the fragment is detached, nothing is loading, or the session
        // no longer matches.
        if (
            !isAdded ||
            !loading ||
            !isSessionValid(
                documentToken,
                cookies
            )
        ) return

        // Parsed off the main thread; the page comes back through PageResultRunnable.
        savedPageParser(response)
    }

    /**
     * Delegates to postTextDialog, which the adapter reaches through this method reference.
     */
    private fun readPostText(post: FacebookSavedPost) {
        postTextDialog(post)
    }

    /**
     * Accepts a parsed page only if it is the first page (cursor null) or the exact next cursor
     * while hasMore holds; anything else is ignored and the load stays open until it times out.
     * Posts are keyed by id, so a repeated post replaces its earlier entry instead of adding a
     * row.
     */
    fun applyPage(page: FacebookSavedPage, requestedCursor: String?) {
        val previousSize = pageState.items().size
        // At the latest item when the list is non-empty and cannot scroll any further down.
        val wasAtLatest = previousSize > 0 && binding?.list?.canScrollVertically(1) == false
        val state = pageState
        val cursors = state.seenCursors

        // A cursor already applied is skipped, so a repeated response never merges twice.
        if (requestedCursor in cursors) return
        val firstPageLoaded = state.loaded
        // Before the first page, only a response without a cursor is accepted.
        if (!firstPageLoaded && requestedCursor != null) return
        if (!firstPageLoaded || state.hasMore && requestedCursor == state.nextCursor) {
            cursors.add(requestedCursor)
            page.posts.forEach { state.itemsById[it.id] = it }
            val nextCursor = page.endCursor
            state.nextCursor = nextCursor
            // A page that repeats a seen cursor ends paging. For example, with cursors {null,
            // "c1"} and endCursor "c1", hasMore becomes false and no loop starts.
            state.hasMore =
                page.hasNextPage &&
                        nextCursor != null &&
                        nextCursor !in cursors
            state.loaded = true

            // The page arrived, so the pending timeout and retry are cancelled.
            handler.removeCallbacksAndMessages(null)
            loading = false
            statusMessage = null

            postAdapter.items = pageState.items()
            postAdapter.notifyDataSetChanged()

            // Follows new items only if the user was already at the bottom, scrolling after layout
            // to the new last row.
            if (wasAtLatest && pageState.items().size > previousSize) {
                binding?.list?.let { it.post { it.scrollToPosition(postAdapter.itemCount - 1) } }
            }

            webLoader.clearAttempted()
            updateViews()
            if (isAdded) {
                pendingPost?.let(::openPost)
            }
        }
    }

    // Checks that the token and cookies still belong to the current session and match the stored ones.
    fun isSessionValid(token: String, cookies: String?): Boolean {
        // Requires a live view, no pending login, a non-empty token equal to the current one, and
        // cookies equal to the snapshot and to the value stored in fb_saver_prefs.
        if (binding != null && !webLoader.hasPendingLogin() && token.isNotEmpty() && token == documentToken &&
            cookies != null && this.cookies == cookies
        ) {
            val sharedPreferences = requireContext().getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
            if (cookies == sharedPreferences.getString("cookies", null)) {
                return true
            }
        }
        return false
    }

    /**
     * A pending login takes priority over opening anything. Non-Facebook links go to an external
     * viewer, and runCatching swallows the failure when nothing can handle them. Facebook links
     * are fetched by FacebookHandler with a new request id and the cookie snapshot; the result is
     * handed to FetchCallback on the UI thread.
     */
    fun openPost(post: FacebookSavedPost) {
        if (webLoader.hasPendingLogin()) {
            webLoader.launchLogin()
            return
        }

        if (isAdded && isSessionValid(documentToken, cookies)) {
            val url = post.url
            if (!FacebookLoginChecker.isFacebookUrl(url)) {
                runCatching {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                return
            }
            pendingPost = post
            val request = ++requestId
            val cookies = cookies
            binding?.refresh?.isRefreshing = true
            val activity = requireActivity()
            val callback = FetchCallback(this, request, cookies, post, 0)
            FacebookHandler.handle(activity, url) { result -> activity.runOnUiThread { callback(result) } }
        }
    }

    /**
     * True only while resumed, with a view and no pending login.
     */
    fun isLoadAllowed(): Boolean = isResumed && binding != null && !webLoader.hasPendingLogin()

    /**
     * Only for the first page of a load that is still current; once a page is in, paging uses
     * scrolling instead.
     */
    fun installPostHook() {
        val web = webView ?: return
        if (!isAdded || !loading || pageState.loaded || pendingLoad || !isSessionValid(documentToken, cookies)) return

        // A ready page gets the network hook again, in case it was replaced by a navigation.
        webLoader.requestPageHtml(web) { NetworkHookInjector.inject(web) }
    }

    /**
     * replace=true keeps the rows on screen but resets cursors and loaded, so the new first page
     * is accepted and merged over them; replace=false empties the list first. Without
     * document-start scripts or web message listeners the WebView is never created and an update
     * message is shown.
     */
    fun loadSavedPage(replace: Boolean) {
        if (webLoader.hasPendingLogin()) {
            webLoader.launchLogin()
            return
        }

        if (!isAdded || binding == null) return
        if (!MediaUtils.hasFacebookCookies(requireContext())) {
            showMessage(R.string.facebook_saved_login)
            return
        }

        var web = webView
        if (web == null) {
            if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT) || !WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                showMessage(R.string.facebook_saved_webview_update)
                return
            }
            web = WebView(requireContext())
            webView = web
            requireNotNull(binding).webviewHost.addView(web, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            WebViewUserAgent.applySettings(web, true, true)

            webLoader.attachWebView(web)

            // Message bridge between the page and the app
            WebViewCompat.addWebMessageListener(
                web,
                "FacebookSavedBridge",
                FACEBOOK_ORIGINS,
                webAccessHandler
            )

            NetworkHookInjector.install(web)
            web.webViewClient = MultiWebViewClient(this, 1, web)
        }

        // Cancels any timeout and retry from the previous load before the new one starts.
        handler.removeCallbacksAndMessages(null)
        requestId++

        if (replace) {
            val state = pageState
            state.seenCursors.clear()
            state.nextCursor = null
            state.hasMore = false
            state.loaded = false
        } else {
            pageState = LibraryPagination()
            postAdapter.items = emptyList()
            postAdapter.notifyDataSetChanged()
        }

        cookies = MediaUtils.getSaverPreferences(requireContext()).getString("cookies", null)
        documentToken = UUID.randomUUID().toString()
        bridgeScript?.remove()
        // The script runs once per https document on facebook.com or a subdomain. It forwards only
        // same-origin /api/graphql requests, so /api/graphql/ passes and /api/graphql/batch does
        // not, stamps them with this load's token and clears both header maps.
        bridgeScript =
            WebViewCompat.addDocumentStartJavaScript(
                web,
                """
                (function() {
                    if (location.protocol !== 'https:' ||
                        !(location.hostname === 'facebook.com' || location.hostname.endsWith('.facebook.com')) ||
                        window.__facebookSavedInstalled) return;
                    const bridge = window.FacebookSavedBridge;
                    if (!bridge) return;
                    window.__facebookSavedInstalled = true;
                    const token = ${JSONObject.quote(documentToken)};
                    window.FbNetworkBridge = {onNetworkRequest: function(message) {
                        try {
                            const payload = JSON.parse(message);
                            const target = new URL(payload.url, location.href);
                            if (target.origin !== location.origin || !/^\/api\/graphql\/?${'$'}/.test(target.pathname)) return;
                            payload.documentToken = token;
                            payload.requestHeaders = {};
                            payload.responseHeaders = {};
                            bridge.postMessage(JSON.stringify(payload));
                        } catch (_) {}
                    }};
                })();
            """.trimIndent(),
                FACEBOOK_ORIGINS
            )

        // Fresh counters and no message for the new load.
        loadAttempts = 0
        pendingLoad = false
        statusMessage = null
        loading = true

        updateViews()
        scheduleTimeout()
        web.loadUrl("https://www.facebook.com/saved")
    }

    /**
     * The pull spinner marks the first page and the bottom progress marks later pages. The state
     * text shows only when idle, with an empty list or a pending login, after a page or a message;
     * a loaded page with zero posts shows facebook_saved_empty.
     */
    fun updateViews() {
        val binding = binding ?: return
        binding.refresh.isRefreshing = loading && !pageState.loaded && isAdded
        binding.moreProgress.isVisible = loading && pageState.loaded && isAdded
        binding.state.isVisible =
            !loading &&
                    (pageState.items().isEmpty() || webLoader.hasPendingLogin()) &&
                    (pageState.loaded || statusMessage != null)
        binding.state.setText(statusMessage ?: R.string.facebook_saved_empty)
    }

    /**
     * Also removes a pending retry, so callers must post retryRunnable after calling this, as
     * loadMore and onResume do.
     */
    fun scheduleTimeout() {
        handler.run {
            removeCallbacks(timeoutRunnable)
            removeCallbacks(retryRunnable)
            postDelayed(
                timeoutRunnable,
                20000L
            )
        }
    }

    /**
     * Ends the load. The Snackbar appears only when rows are visible, since an empty list already
     * shows the message in the state text.
     */
    fun showMessage(
        @StringRes message: Int
    ) {
        handler.removeCallbacksAndMessages(null)
        loading = false
        statusMessage = message
        updateViews()
        if (pageState.items().isNotEmpty() && isAdded && !webLoader.hasPendingLogin()) Snackbar.make(
            binding?.root ?: return,
            message,
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Makes the WebView lay itself out again after the configuration change.
     */
    override fun onConfigurationChanged(
        newConfig: Configuration
    ) {
        super.onConfigurationChanged(
            newConfig
        )
        webView?.run {
            requestLayout()
            invalidate()
        }
    }

    companion object {

        // The page's messages and the injected script are limited to Facebook's web origins.
        val FACEBOOK_ORIGINS = setOf("https://facebook.com", "https://*.facebook.com")

        // Asks for the next page while more items remain and the session is still valid.
        @JvmStatic
        fun loadMore(fragment: FacebookSavedFragment) {
            // Does nothing while loadMoreRequested is set, while a load runs, when no next page
            // exists, or when the session check fails.
            if (!fragment.loadMoreRequested && fragment.isAdded && !fragment.loading && fragment.pageState.hasMore &&
                fragment.isSessionValid(fragment.documentToken, fragment.cookies)
            ) {
                // The flag and loading are set before the scroll is posted, so repeated scroll
                // events cannot start a second request.
                fragment.loadMoreRequested = true
                fragment.sessionId = UUID.randomUUID().toString()
                fragment.loading = true
                fragment.statusMessage = null
                fragment.updateViews()
                fragment.scheduleTimeout()
                fragment.handler.post(fragment.retryRunnable)
            }
        }

        // Reads the c_user cookie (the user id) from the cookie string.
        @JvmStatic
        fun extractUserId(cookies: String?): String? {
            // Splits on ';' and keeps everything after the first '='. "a=1; c_user=123; xs=9"
            // gives "123"; "c_user=" or no c_user entry gives null.
            val value = cookies
                ?.split(';')
                ?.map { it.trim() }
                ?.firstOrNull { it.substringBefore('=') == "c_user" }
                ?.substringAfter('=')
                ?: return null
            return if (value.isBlank()) null else value
        }
    }

}
