package app.selbevex.fb.activities.library

import android.content.res.Configuration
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
import androidx.activity.d_2
import androidx.media3.exoplayer.h
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.selbevex.fb.R
import app.selbevex.fb.webview.WebViewUserAgent
import app.selbevex.fb.webview.hook.NetworkHookModel
import accounts.CookieDomain
import bridge.WebBridge
import com.google.android.gms.internal.measurement.og
import databinding.SavedPageBinding
import features.FeatureFlags
import app.network.HookTarget
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import app.instagram.auth.ApiMode
import app.instagram.auth.InstagramSavedPage
import instagram.InstagramSavedParser
import instagram.InstagramSavedPost
import app.instagram.auth.InstagramSession
import app.instagram.auth.InstagramUrls
import messages.Toasts
import posts.SavedPostsFetcher
import screens.DownloadScreen
import views.ViewLookup
import app.scroll.ContentAdapter
import app.scroll.MultiWebViewClient
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import org.json.JSONObject

/** Saved posts from Instagram's own GraphQL chain inside a WebView. */
class BrowserFragment :
    DownloadScreen(R.layout.fragment_instagram_saved) {
    var awaitingPage = false
    var errorRes: Int? = null
    var profileFallback = false
    var requestCount = 0
    var pageIndex = 0
    var generation = 0
    var refreshScheduled = false
    var pendingPost: InstagramSavedPost? = null
    var pendingCursor: String? = null
    var ignoreScroll = false
    var isAtTop = false
    var awaitingRefresh = false
    var retryCount = 0
    var binding: SavedPageBinding? = null
    var webView: WebView? = null
    var scriptInjection: ScriptInjection? = null
    var accountId: String? = null
    val handler = Handler(Looper.getMainLooper())
    var documentToken = ""
    var pageState = h()
    var pendingToken = ""
    var refreshToken = ""
    val loadController =
        LoadController(
            this,
            CookieDomain.INSTAGRAM,
            SavedCallback(this, 1),
            SavedCallback(this, 2),
            SavedCallback(this, 3),
        )
    val adapter = ContentAdapter(::openPost)
    val networkBridge = NetworkHookBridge(::handleResponse)
    val scrollListener = ScrollListener(1, this)
    val recyclerListener = LoadMoreTouchListener(1, this)
    val timeoutAction = DeferredAction(this, 2)
    val pollAction = SavedNavigationTask(this, 0)
    val refreshAction = SavedNavigationTask(this, 1)

    override fun onDestroyView() {
        loadController.release()
        handler.removeCallbacksAndMessages(null)
        binding?.let {
            val list = it.list
            list.H0?.remove(scrollListener)
            list.e0(recyclerListener)
        }
        // Bumping generation makes fetch callbacks started earlier see a stale generation.
        generation++
        documentToken = ""
        scriptInjection?.cancel()
        scriptInjection = null
        webView?.let { wv ->
            wv.stopLoading()
            WebBridge.removeMessageListener(wv, "InstagramSavedBridge")
            // A plain client is set before destroy so the MultiWebViewClient holding this fragment
            // gets no further callbacks.
            wv.webViewClient = WebViewClient()
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.destroy()
        }
        webView = null
        binding = null
        superCalled = true
    }

    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        // Fetch results started before the pause see a stale generation and are ignored.
        generation++
        binding?.refresh?.isRefreshing = false
        binding?.moreProgress?.visibility = View.GONE
        webView?.let {
            NetworkHookInjector.pauseMonitoring(it)
            it.onPause()
        }
        superCalled = true
    }

    override fun onResume() {
        superCalled = true
        if (loadController.hasPendingLogin()) {
            showError(R.string.social_account_action_required)
            return
        }
        webView?.onResume()
        if (!InstagramSession.isLoggedIn(requireContext())) {
            // A new token orphans every message from the page still loaded, and the list is
            // cleared for the logged-out state.
            documentToken = UUID.randomUUID().toString()
            accountId = null
            webView?.stopLoading()
            pageState = h()
            adapter.items = emptyList()
            adapter.c()
            showError(R.string.instagram_saved_login)
            return
        }
        // Same WebView and same account: the hook is reinjected and the wait resumes instead of
        // reloading from scratch.
        if (webView != null && accountId == InstagramSession.getCookie(requireContext())) {
            webView?.let { NetworkHookInjector.inject(it, HookTarget.INSTAGRAM) }
            updateViews()
            if (awaitingPage) {
                scheduleTimeout()
                if (!pageState.z) {
                    handler.postDelayed(DeferredAction(this, 1), 150)
                    if (!profileFallback) {
                        handler.post(pollAction)
                        return
                    }
                } else {
                    handler.post(refreshAction)
                }
            }
            return
        }
        startSession(false)
    }

    /**
     * Only the pending post survives recreation; the rest is reloaded from the network.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        pendingPost?.let { post ->
            bundle.putString("instagram_pending_post_code", post.code)
            bundle.putInt("instagram_pending_post_type", post.mediaType)
            bundle.putInt("instagram_pending_post_count", post.mediaCount)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // missingId tracks the view being looked up, so the exception names the first one absent
        // from the layout.
        var missingId = R.id.instagram_saved_list
        val list = ViewLookup.findChild(view, R.id.instagram_saved_list) as RecyclerView?
        if (list != null) {
            missingId = R.id.instagram_saved_more_progress
            val moreProgress = ViewLookup.findChild(view, R.id.instagram_saved_more_progress) as ProgressBar?
            if (moreProgress != null) {
                missingId = R.id.instagram_saved_refresh
                val refresh = ViewLookup.findChild(view, R.id.instagram_saved_refresh) as SwipeRefreshLayout?
                if (refresh != null) {
                    missingId = R.id.instagram_saved_state
                    val state = ViewLookup.findChild(view, R.id.instagram_saved_state) as TextView?
                    if (state != null) {
                        missingId = R.id.instagram_saved_webview_host
                        val webViewHost = ViewLookup.findChild(view, R.id.instagram_saved_webview_host) as FrameLayout?
                        if (webViewHost != null) {
                            val pageBinding =
                                SavedPageBinding(view as LinearLayout, list, moreProgress, refresh, state, webViewHost)
                            requireContext()
                            list.setLayoutManager(GridLayoutManager())
                            list.setAdapter(adapter)
                            // This is one dp rounded to pixels, at least 1. For example, density
                            // 2.75 gives 3.25, which becomes 3.
                            val spacing = (getResources().displayMetrics.density + 0.5f).toInt()
                            list.i(SpacingDecoration(if (spacing < 1) 1 else spacing, 1))
                            list.j(scrollListener)
                            list.O.add(recyclerListener)
                            refresh.setColorSchemeResources(R.color.library_accent)
                            refresh.setOnRefreshListener(SavedListener(this))
                            state.setOnClickListener(StateClickListener(1, this))
                            binding = pageBinding
                            if (bundle != null) {
                                val code = bundle.getString("instagram_pending_post_code")
                                if (code != null) {
                                    val type = bundle.getInt("instagram_pending_post_type", 1)
                                    val count = bundle.getInt("instagram_pending_post_count", 1)
                                    // The restored post has only its code, used for both id and
                                    // code, with empty placeholders for the other fields.
                                    pendingPost = InstagramSavedPost(code, code, "", "", null, type, count)
                                }
                            }
                            return
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    @Suppress("UNCHECKED_CAST")
    fun onPostsLoaded(page: InstagramSavedPage, cursor: String?) {
        val beforePendingSize = pageState.d().size
        // This is measured before merging, because after new posts are added the list can scroll
        // again and the check would always fail.
        val listNearBottom = beforePendingSize > 0 &&
            binding?.list?.canScrollVertically(1) == false
        val state = pageState
        val source = page.source
        val seenCursors = state.B as LinkedHashSet<String?>
        if (!seenCursors.contains(cursor)) {
            val loaded = state.z
            // Once the list has loaded, pages from a different ApiMode source are ignored, so two
            // sources never interleave their cursors.
            if (!loaded || source === state.D as ApiMode?) {
                // Before the first page is accepted, only a response requested without a cursor
                // can start the list; a later page that arrives first is dropped rather than
                // seeding the list mid-stream.
                if (!loaded && cursor != null) return
                // Only the first page or the page after the current end cursor is accepted.
                if (!loaded || state.c && cursor == state.C as String?) {
                    seenCursors.add(cursor)
                    state.D = source
                    for (post in page.posts) {
                        (state.A as LinkedHashMap<Any?, Any?>)[post.id] = post
                    }
                    val endCursor = page.endCursor
                    state.C = endCursor
                    // Paging continues only while the server reports more pages and gives a cursor
                    // not yet consumed. A repeated cursor would otherwise loop the same page
                    // forever.
                    state.c = page.hasNextPage && endCursor != null && !seenCursors.contains(endCursor)
                    state.z = true
                    // A page landed, so the pending timeout, poll and refresh callbacks are all
                    // dropped.
                    handler.removeCallbacksAndMessages(null)
                    awaitingPage = false
                    errorRes = null
                    adapter.items = pageState.d()
                    adapter.c()
                    if (listNearBottom &&
                        pageState.d().size > beforePendingSize &&
                        !awaitingRefresh
                    ) {
                        binding?.list?.let { it.post(d_2(11, it)) }
                    }
                    if (pendingPost == null && pageState.d().size > beforePendingSize) loadController.clearAttempted()
                    updateViews()
                    pendingPost?.let { post ->
                        openPost(post)
                        return
                    }
                    if (awaitingRefresh) {
                        // The refresh keeps re-requesting every 3 s until the page for
                        // pendingCursor comes back. retryCount is pre-incremented from 0, so at
                        // most 9 delayed retries (27 s) run before giving up.
                        if (cursor != pendingCursor && pageState.c && ++retryCount < 10) {
                            handler.postDelayed(DeferredAction(this, 0), 3000)
                            return
                        }
                        awaitingRefresh = false
                    }
                }
            }
        }
    }

    /**
     * A result counts only if it comes from the current document and the cookie matches both
     * accountId and the non-blank stored cookie. A logout or account switch in between invalidates
     * it.
     */
    fun isSessionValid(
        token: String?,
        cookie: String?,
    ) = binding != null && !loadController.hasPendingLogin() && token == documentToken &&
        cookie != null && accountId == cookie &&
        requireContext().applicationContext.getSharedPreferences("instagram_auth", 0)
            .getString("cookie", null)?.takeIf { !it.isBlank() } == cookie

    fun loadPage(
        wv: WebView,
        url: String,
    ) {
        // A fresh token is issued before the script is added, so messages still in flight from the
        // previous document carry an old token and fail isSessionValid.
        documentToken = UUID.randomUUID().toString()
        // Only one document-start script stays registered; the previous one is cancelled first.
        scriptInjection?.cancel()
        val token = documentToken
        // Forwards the page's saved-post network traffic to the bridge, tagged with this document's token.
        val injection = WebBridge.addDocumentStartScript(
            wv,
            """
            (function() {
                if (location.origin !== 'https://www.instagram.com' || window.__instagramSavedInstalled) return;
                const bridge = window.InstagramSavedBridge;
                if (!bridge) return;
                window.__instagramSavedInstalled = true;
                const token = ${JSONObject.quote(token)};
                window.FbNetworkBridge = {onNetworkRequest: function(message) {
                    try {
                        const payload = JSON.parse(message);
                        const target = new URL(payload.url, location.href);
                        if (target.origin !== location.origin || !/^\/(api\/graphql\/?|graphql\/query\/?|api\/v1\/feed\/saved\/posts\/?)$/.test(target.pathname)) return;
                        payload.documentToken = token;
                        bridge.postMessage(JSON.stringify({type: 'pageResponse', documentToken: token,
                            url: target.href, requestBody: payload.requestBody || ''}));
                        // Only the friendly name and body are needed to identify GraphQL pages.
                        const headers = payload.requestHeaders || {};
                        const friendly = Object.keys(headers).find(function(key) { return key.toLowerCase() === 'x-fb-friendly-name'; });
                        payload.requestHeaders = friendly ? {'x-fb-friendly-name': headers[friendly]} : {};
                        payload.responseHeaders = {};
                        bridge.postMessage(JSON.stringify(payload));
                    } catch (_) {}
                }};
            })();
            """.trimIndent(),
            og.x("https://www.instagram.com"),
        )
        scriptInjection = ScriptInjection(injection, 1)
        // Per-document counters restart with each new page load.
        requestCount = 0
        pageIndex = 0
        pendingToken = ""
        awaitingPage = true
        updateViews()
        // The 20 s timeout starts before loadUrl, so a page that never sends a response still ends
        // the wait.
        scheduleTimeout()
        wv.loadUrl(url)
    }

    fun scheduleRefresh() {
        // refreshScheduled blocks a second refresh from being queued while one is pending.
        if (refreshScheduled) return
        if ((pageState.C as String?) == null) return
        if (webView == null) return
        if (!isAdded() || awaitingPage || !pageState.c ||
            !isSessionValid(documentToken, accountId)
        ) return
        refreshScheduled = true
        refreshToken = UUID.randomUUID().toString()
        awaitingPage = true
        errorRes = null
        updateViews()
        scheduleTimeout()
        handler.post(refreshAction)
    }

    fun openPost(post: InstagramSavedPost) {
        val controller = loadController
        if (controller.hasPendingLogin()) {
            controller.showAction()
            return
        }
        if (isAdded() && isSessionValid(documentToken, accountId)) {
            pendingPost = post
            // The generation is captured so the fetch callback can tell whether a pause, destroy
            // or newer open happened since.
            val requestGeneration = ++generation
            val cookie = accountId
            binding?.refresh?.isRefreshing = true
            val applicationContext = requireContext().applicationContext
            SavedPostsFetcher.fetch(
                applicationContext,
                post.pageUrl(),
                PostFetchCallback(this, requestGeneration, cookie, post, 1),
            )
        }
    }

    fun checkAccount() {
        val wv = webView ?: return
        loadController.checkAccount(wv, SavedCallback(this, 0))
    }

    fun startSession(allowReinstall: Boolean) {
        val controller = loadController
        if (controller.hasPendingLogin()) {
            controller.showAction()
            return
        }
        if (!isAdded() || binding == null) return
        if (!InstagramSession.isLoggedIn(requireContext())) return showError(R.string.instagram_saved_login)
        var wv = webView
        if (wv == null) {
            // Both WebView features are required: the document-start script installs the hook, and
            // the message listener receives its output. Without them the user is asked to update
            // WebView.
            if (FeatureFlags.isSupported("DOCUMENT_START_SCRIPT") && FeatureFlags.isSupported("WEB_MESSAGE_LISTENER")) {
                wv = WebView(requireContext())
                webView = wv
                requireNotNull(binding).webViewHost.addView(wv, ViewGroup.LayoutParams(-1, -1))
                WebViewUserAgent.configure(wv, 2)
                controller.attachWebView(wv)
                WebBridge.addMessageListener(
                    wv,
                    "InstagramSavedBridge",
                    og.x("https://www.instagram.com"),
                    SavedListener(this),
                )
                NetworkHookInjector.install(wv, HookTarget.INSTAGRAM)
                wv.webViewClient = MultiWebViewClient(this, 2, wv)
            } else {
                showError(R.string.instagram_saved_webview_update)
                wv = null
            }
        }
        wv ?: return
        handler.removeCallbacksAndMessages(null)
        generation++
        if (allowReinstall) {
            val state = pageState
            (state.B as LinkedHashSet<*>).clear()
            state.C = null
            state.c = false
            state.z = false
        } else {
            pageState = h()
            adapter.items = emptyList()
            adapter.c()
            awaitingRefresh = false
        }
        errorRes = null
        val cookie = InstagramSession.getCookie(requireContext())
        accountId = cookie
        if (cookie != null) InstagramSession.applyCookies(requireContext(), cookie)
        val username = InstagramSession.getStoredUsername(requireContext())
        val profileUrl = username?.let(InstagramUrls::buildProfileUrl)
        // With no stored username the home page is loaded instead, and profileFallback records
        // that.
        profileFallback = profileUrl == null
        loadPage(wv, profileUrl ?: "https://www.instagram.com/")
    }

    private fun handleResponse(response: NetworkHookModel) {
        val page = InstagramSavedParser.parse(response) ?: return
        onPostsLoaded(page, InstagramSavedParser.requestCursor(response))
    }

    fun updateViews() {
        val pageBinding = binding ?: return
        val state = pageBinding.state
        // The full-screen spinner shows only while awaiting and pageState.z is false; the bottom
        // progress shows only while awaiting and it is true. The two never show together.
        pageBinding.refresh.isRefreshing = awaitingPage && !pageState.z && isAdded()
        state.visibility =
            if (!awaitingPage && (pageState.d().isEmpty() || loadController.hasPendingLogin()) &&
                (pageState.z || errorRes != null)
            ) View.VISIBLE else View.GONE
        state.setText(errorRes ?: R.string.instagram_saved_empty)
        pageBinding.moreProgress.visibility =
            if (!awaitingPage || !pageState.z || !isAdded()) View.GONE else View.VISIBLE
    }

    /**
     * Pending refresh and poll posts are dropped and only one timeout stays queued, so restarting
     * the wait never stacks callbacks.
     */
    fun scheduleTimeout() {
        handler.removeCallbacks(timeoutAction)
        handler.removeCallbacks(refreshAction)
        handler.removeCallbacks(pollAction)
        handler.postDelayed(timeoutAction, 20_000)
    }

    fun showError(message: Int) {
        awaitingPage = false
        errorRes = message
        handler.removeCallbacks(timeoutAction)
        handler.removeCallbacks(refreshAction)
        handler.removeCallbacks(pollAction)
        updateViews()
        val pageBinding = binding ?: return
        val state = pageBinding.state
        // With an empty list the error is shown inline. Otherwise a toast is used so the loaded
        // posts stay visible.
        if (pageState.d().isEmpty()) {
            state.setText(message)
            state.visibility = View.VISIBLE
            return
        }
        if (isAdded()) {
            Toasts.make(pageBinding.root, message, 0).show()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        superCalled = true
        webView?.let {
            it.requestLayout()
            it.invalidate()
        }
    }
}
