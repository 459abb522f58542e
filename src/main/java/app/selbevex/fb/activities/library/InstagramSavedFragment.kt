/*
 * Shows the signed-in user's Instagram saved posts in a three-column grid, fed by a WebView that
 * loads Instagram and reports its saved-post network responses back to the app. startSession
 * creates and wires the WebView, and loadPage then installs a document-start script, issues a
 * documentToken and arms a timeout. Responses reach networkBridge and savedPageParser, and parsed
 * pages return through onPostsLoaded, which merges them into pageState by cursor. Results are
 * checked against isSessionValid and the generation counter, which lifecycle steps bump to retire
 * older work. All timers share one main-thread handler.
 */
package app.selbevex.fb.activities.library

import android.content.Context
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.selbevex.fb.R
import app.selbevex.fb.webview.WebViewUserAgent
import app.network.NetworkHookModel
import platforms.Platform
import androidx.viewbinding.ViewBindings
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import databinding.SavedPageBinding
import app.network.HookTarget
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import app.instagram.auth.ApiMode
import app.instagram.auth.InstagramSavedPage
import app.selbevex.fb.activities.home.CallbackDispatcher
import app.instagram.auth.InstagramSavedPost
import app.instagram.auth.InstagramSession
import app.instagram.auth.InstagramUrls
import com.google.android.material.snackbar.Snackbar
import handlers.InstagramHandler
import app.scroll.ContentAdapter
import app.scroll.MultiWebViewClient
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import org.json.JSONObject

/** Saved posts from Instagram's own GraphQL chain inside a WebView. */
class InstagramSavedFragment :
    Fragment(R.layout.fragment_instagram_saved), LibraryScreen {
    /**
     * True while a page load or refresh is outstanding; it drives both spinners in updateViews and
     * is cleared by onPostsLoaded and showError.
     */
    var awaitingPage = false
    /**
     * String resource of the last error, or null; updateViews shows it in place of the empty
     * message.
     */
    var errorRes: Int? = null
    /**
     * True when the home page was loaded because no username was stored; onResume then skips
     * reposting the poll.
     */
    var profileFallback = false
    var requestCount = 0
    var pageIndex = 0
    /**
     * Incremented to retire callbacks: openPost captures the new value, and onPause, onDestroyView
     * and startSession bump it so that captured value goes stale.
     */
    var generation = 0
    var refreshScheduled = false
    /**
     * The post whose open is in flight; it is saved across recreation and reopened as soon as a
     * page lands in onPostsLoaded.
     */
    var pendingPost: InstagramSavedPost? = null
    /**
     * Cursor that a refresh retry loop waits for; onPostsLoaded keeps retrying until a page with
     * this cursor arrives or the retries run out.
     */
    var pendingCursor: String? = null
    var ignoreScroll = false
    var isAtTop = false
    /**
     * True while a refresh retry loop runs; it also suppresses the jump to the bottom when new
     * posts land.
     */
    var awaitingRefresh = false
    /**
     * Counts delayed refresh retries in onPostsLoaded, capped below 10.
     */
    var retryCount = 0

    // Main-frame starts the recovery observer did not take over (MultiWebViewClient 2).
    var loadAttempts = 0
    var binding: SavedPageBinding? = null
    var webView: WebView? = null
    var scriptHandler: ScriptHandler? = null
    /**
     * Cookie of the account whose posts are shown; isSessionValid requires it to equal the stored
     * cookie.
     */
    override var accountId: String? = null
    /**
     * A single main-looper handler runs the timeout, poll, refresh and delayed actions, so
     * removeCallbacksAndMessages(null) cancels all of them at once.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Random per-document token; messages carrying any other value fail isSessionValid.
     */
    var documentToken = ""
    /**
     * Posts by id plus cursor bookkeeping; replaced on a full restart and reset in place on a
     * reinstall.
     */
    var pageState = LibraryPagination<InstagramSavedPost>()
    var pendingToken = ""
    var refreshToken = ""
    /**
     * The login state, WebView attach and detach, page HTML requests and attempt clearing all go
     * through this object, which receives three WebViewAction callbacks built on this fragment.
     */
    val loadController =
        SocialRecoveryObserver(
            this,
            Platform.INSTAGRAM,
            WebViewAction(this, 1),
            WebViewAction(this, 2),
            WebViewAction(this, 3),
        )
    val adapter = ContentAdapter(::openPost)
    val networkBridge = NetworkHookBridge(::handleResponse)

    // The parse of hooked responses (home CallbackDispatcher 5); pages come back through
    // TaskRunnable 0.
    private val savedPageParser =
        CallbackDispatcher(1, this, InstagramSavedFragment::class.java, "handleResponse", "handleResponse(Lapp/network/NetworkHookModel;)V", 0, 5)
    /**
     * Both list listeners are added in onViewCreated and removed in onDestroyView.
     */
    val scrollListener = ScrollListener(1, this)
    val recyclerListener = LoadMoreTouchListener(1, this)
    /**
     * The single 20 s timeout that scheduleTimeout reposts and showError cancels.
     */
    val timeoutAction = DeferredAction(this, 2)
    /**
     * The tasks that onResume and scheduleRefresh post; scheduleTimeout and showError cancel them.
     */
    val pollAction = SavedNavigationTask(this, 0)
    val refreshAction = SavedNavigationTask(this, 1)

    /**
     * Tears down in roughly the reverse order of setup: detach from the controller, clear timers,
     * remove listeners, invalidate tokens, then unhook and destroy the WebView before dropping the
     * binding.
     */
    override fun onDestroyView() {
        loadController.detachWebView()
        // Pending timeouts and retries would otherwise run against a view that no longer exists.
        handler.removeCallbacksAndMessages(null)
        binding?.let {
            val list = it.list
            list.removeOnScrollListener(scrollListener)
            list.removeOnItemTouchListener(recyclerListener)
        }
        // Bumping generation makes fetch callbacks started earlier see a stale generation.
        generation++
        documentToken = ""
        // The document-start script is removed so it does not outlive the WebView it was added to.
        scriptHandler?.remove()
        scriptHandler = null
        webView?.let { wv ->
            wv.stopLoading()
            // The name matches the listener added in startSession.
            WebViewCompat.removeWebMessageListener(wv, "InstagramSavedBridge")
            // A plain client is set before destroy so the MultiWebViewClient holding this fragment
            // gets no further callbacks.
            wv.webViewClient = WebViewClient()
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.destroy()
        }
        // With webView null, the next startSession builds a fresh WebView.
        webView = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Stops every queued callback and hides both spinners, but leaves awaitingPage as it is so
     * onResume can restart the wait.
     */
    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        // Fetch results started before the pause see a stale generation and are ignored.
        generation++
        binding?.refresh?.isRefreshing = false
        binding?.moreProgress?.visibility = View.GONE
        webView?.let {
            // The hook stops reporting while paused, and onResume reinjects it.
            NetworkHookInjector.pauseMonitoring(it)
            it.onPause()
        }
        super.onPause()
    }

    /**
     * Takes one of three paths: an error for a pending login or a logged-out user, resuming the
     * existing wait for the same account, or a full startSession.
     */
    override fun onResume() {
        super.onResume()
        // A pending login blocks everything, even resuming the WebView.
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
            pageState = LibraryPagination()
            adapter.secondary = emptyList<InstagramSavedPost>()
            adapter.notifyDataSetChanged()
            showError(R.string.instagram_saved_login)
            return
        }
        // Same WebView and same account: the hook is reinjected and the wait resumes instead of
        // reloading from scratch.
        if (webView != null && accountId == InstagramSession.getStoredCookie(requireContext())) {
            webView?.let { NetworkHookInjector.inject(it, HookTarget.INSTAGRAM) }
            updateViews()
            // Timers were cleared in onPause, so they are reposted only if a page was still
            // awaited.
            if (awaitingPage) {
                scheduleTimeout()
                if (!pageState.loaded) {
                    // Before the first page lands, a DeferredAction runs 150 ms later, and unless
                    // the home-page fallback is in use, the poll restarts at once.
                    handler.postDelayed(DeferredAction(this, 1), 150)
                    if (!profileFallback) {
                        handler.post(pollAction)
                        return
                    }
                } else {
                    // With posts already loaded, the awaited page is a refresh, so the refresh
                    // task is reposted.
                    handler.post(refreshAction)
                }
            }
            return
        }
        // With no WebView or a different account, the session is rebuilt with a cleared list.
        startSession(false)
    }

    /**
     * Only the pending post survives recreation; the rest is reloaded from the network.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingPost?.let { post ->
            outState.putString("instagram_pending_post_code", post.code)
            outState.putInt("instagram_pending_post_type", post.mediaType)
            outState.putInt("instagram_pending_post_count", post.mediaCount)
        }
    }

    /**
     * Binds the page by hand with ViewBindings, sets up the grid and pull-to-refresh, and restores
     * a pending post; loading starts later in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // missingId tracks the view being looked up, so the exception names the first one absent
        // from the layout.
        var missingId = R.id.instagram_saved_list
        val list = ViewBindings.findChildViewById<RecyclerView>(view, R.id.instagram_saved_list)
        if (list != null) {
            missingId = R.id.instagram_saved_more_progress
            val moreProgress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.instagram_saved_more_progress)
            if (moreProgress != null) {
                missingId = R.id.instagram_saved_refresh
                val refresh = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, R.id.instagram_saved_refresh)
                if (refresh != null) {
                    missingId = R.id.instagram_saved_state
                    val state = ViewBindings.findChildViewById<TextView>(view, R.id.instagram_saved_state)
                    if (state != null) {
                        missingId = R.id.instagram_saved_webview_host
                        val webViewHost = ViewBindings.findChildViewById<FrameLayout>(view, R.id.instagram_saved_webview_host)
                        if (webViewHost != null) {
                            val pageBinding =
                                SavedPageBinding(view as LinearLayout, list, moreProgress, refresh, state, webViewHost)
                            list.layoutManager = GridLayoutManager(requireContext(), 3)
                            list.adapter = adapter
                            // This is one dp rounded to pixels, at least 1. For example, density
                            // 2.75 gives 3.25, which becomes 3.
                            val spacing = (resources.displayMetrics.density + 0.5f).toInt()
                            list.addItemDecoration(SpacingDecoration(if (spacing < 1) 1 else spacing))
                            list.addOnScrollListener(scrollListener)
                            list.addOnItemTouchListener(recyclerListener)
                            refresh.setColorSchemeResources(R.color.library_accent)
                            refresh.setOnRefreshListener(InstagramResponseListener(this))
                            state.setOnClickListener(ClickDispatcher(1, this))
                            binding = pageBinding
                            if (savedInstanceState != null) {
                                val code = savedInstanceState.getString("instagram_pending_post_code")
                                if (code != null) {
                                    // A default of 1 applies when the type or count key is
                                    // missing.
                                    val type = savedInstanceState.getInt("instagram_pending_post_type", 1)
                                    val count = savedInstanceState.getInt("instagram_pending_post_count", 1)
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
        // Reached only when one of the findChildViewById calls returns null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Merges one parsed page into pageState only if its cursor is unseen, its source matches and
     * it continues the chain. It then refreshes the grid, may scroll to the end, reopens a pending
     * post and drives refresh retries.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onPostsLoaded(page: InstagramSavedPage, cursor: String?) {
        val beforePendingSize = pageState.items().size
        // This is measured before merging, because after new posts are added the list can scroll
        // again and the check would always fail.
        val listNearBottom = beforePendingSize > 0 &&
            binding?.list?.canScrollVertically(1) == false
        val state = pageState
        val source = page.source
        val seenCursors = state.seenCursors
        // A cursor seen before, including null for the first page, marks a duplicate response, and
        // the page is dropped without touching the view.
        if (!seenCursors.contains(cursor)) {
            val loaded = state.loaded
            // Once the list has loaded, pages from a different ApiMode source are ignored, so two
            // sources never interleave their cursors.
            if (!loaded || source === state.source) {
                // Before the first page is accepted, only a response requested without a cursor
                // can start the list; a later page that arrives first is dropped rather than
                // seeding the list mid-stream.
                if (!loaded && cursor != null) return
                // Only the first page or the page after the current end cursor is accepted.
                if (!loaded || state.hasMore && cursor == state.nextCursor) {
                    seenCursors.add(cursor)
                    state.source = source
                    for (post in page.posts) {
                        // Posts are keyed by id, so a post repeated across pages overwrites its
                        // entry instead of duplicating it.
                        state.itemsById[post.id] = post
                    }
                    val endCursor = page.endCursor
                    state.nextCursor = endCursor
                    // Paging continues only while the server reports more pages and gives a cursor
                    // not yet consumed. A repeated cursor would otherwise loop the same page
                    // forever.
                    state.hasMore = page.hasNextPage && endCursor != null && !seenCursors.contains(endCursor)
                    state.loaded = true
                    // A page landed, so the pending timeout, poll and refresh callbacks are all
                    // dropped.
                    handler.removeCallbacksAndMessages(null)
                    awaitingPage = false
                    errorRes = null
                    // The adapter receives the full merged list each time, not just the new page.
                    adapter.secondary = pageState.items()
                    adapter.notifyDataSetChanged()
                    if (listNearBottom &&
                        pageState.items().size > beforePendingSize &&
                        !awaitingRefresh
                    ) {
                        binding?.list?.let { it.post { it.scrollToPosition(adapter.itemCount - 1) } }
                    }
                    if (pendingPost == null && pageState.items().size > beforePendingSize) loadController.clearAttempted()
                    updateViews()
                    // A pending post is opened again now that a valid page exists, and the refresh
                    // retry step is skipped this time.
                    pendingPost?.let { post ->
                        openPost(post)
                        return
                    }
                    if (awaitingRefresh) {
                        // The refresh keeps re-requesting every 3 s until the page for
                        // pendingCursor comes back. retryCount is pre-incremented from 0, so at
                        // most 9 delayed retries (27 s) run before giving up.
                        if (cursor != pendingCursor && pageState.hasMore && ++retryCount < 10) {
                            handler.postDelayed(DeferredAction(this, 0), 3000)
                            return
                        }
                        // Reached when the awaited cursor arrived, no more pages remain, or
                        // retryCount reached 10.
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
    override fun isSessionValid(
        token: String?,
        cookie: String?,
    ) = binding != null && !loadController.hasPendingLogin() && token == documentToken &&
        cookie != null && accountId == cookie &&
        requireContext().applicationContext.getSharedPreferences("instagram_auth", Context.MODE_PRIVATE)
            .getString("cookie", null)?.takeIf { !it.isBlank() } == cookie

    /**
     * Every load of the WebView goes through here, so each document gets its own token, one fresh
     * hook script, reset counters, updated spinners and an armed timeout.
     */
    fun loadPage(
        wv: WebView,
        url: String,
    ) {
        // A fresh token is issued before the script is added, so messages still in flight from the
        // previous document carry an old token and fail isSessionValid.
        documentToken = UUID.randomUUID().toString()
        // Only one document-start script stays registered; the previous one is cancelled first.
        scriptHandler?.remove()
        // Captured as a local because the value is baked into the script text; later changes to
        // documentToken do not alter the installed script.
        val token = documentToken
        // Forwards the page's saved-post network traffic to the bridge, tagged with this document's token.
        scriptHandler = WebViewCompat.addDocumentStartJavaScript(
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
            setOf("https://www.instagram.com"),
        )
        // Per-document counters restart with each new page load.
        requestCount = 0
        pageIndex = 0
        pendingToken = ""
        // awaitingPage is set before updateViews so the full-screen spinner shows while loaded is
        // still false.
        awaitingPage = true
        updateViews()
        // The 20 s timeout starts before loadUrl, so a page that never sends a response still ends
        // the wait.
        scheduleTimeout()
        wv.loadUrl(url)
    }

    /**
     * Queues one fetch of the next page, only for an idle, valid session with a known next cursor;
     * refreshAction does the work.
     */
    fun scheduleRefresh() {
        // refreshScheduled blocks a second refresh from being queued while one is pending.
        if (refreshScheduled) return
        if (pageState.nextCursor == null) return
        if (webView == null) return
        // awaitingPage blocks it while any load, first page or paging, is already pending.
        if (!isAdded || awaitingPage || !pageState.hasMore ||
            !isSessionValid(documentToken, accountId)
        ) return
        refreshScheduled = true
        // A new refreshToken sets this refresh apart from earlier ones.
        refreshToken = UUID.randomUUID().toString()
        awaitingPage = true
        errorRes = null
        updateViews()
        // The timeout is armed before posting, and scheduleTimeout also drops any earlier
        // refreshAction, so only this one is queued.
        scheduleTimeout()
        handler.post(refreshAction)
    }

    /**
     * Resolves a tapped or restored post's page URL through InstagramHandler; the result goes to a
     * FetchCallback tied to the current generation and cookie.
     */
    fun openPost(post: InstagramSavedPost) {
        if (loadController.hasPendingLogin()) {
            loadController.launchLogin()
            return
        }
        // When the session is not valid, the tap is ignored without any message.
        if (isAdded && isSessionValid(documentToken, accountId)) {
            // Set before the fetch so that a recreation or the next landed page can retry the
            // open.
            pendingPost = post
            // The generation is captured so the fetch callback can tell whether a pause, destroy
            // or newer open happened since.
            val requestGeneration = ++generation
            val cookie = accountId
            // The pull-to-refresh spinner serves as the busy indicator while the post resolves.
            binding?.refresh?.isRefreshing = true
            val activity = requireActivity()
            val callback = FetchCallback(this, requestGeneration, cookie, post, 1)
            // The callback is run through runOnUiThread, so FetchCallback touches views on the
            // main thread whichever thread delivers the result.
            InstagramHandler.handle(activity, post.pageUrl()) { result -> activity.runOnUiThread { callback(result) } }
        }
    }

    /**
     * Asks the controller for the current page's HTML, which WebViewAction 0 receives; without a
     * WebView nothing happens.
     */
    fun checkAccount() {
        val wv = webView ?: return
        loadController.requestPageHtml(wv, WebViewAction(this, 0))
    }

    /**
     * Builds the WebView on first use, resets pagination and loads the profile or home page. With
     * allowReinstall true, the posts already shown are kept and only cursor state is cleared, so
     * later pages merge on top; with false, the grid starts empty.
     */
    fun startSession(allowReinstall: Boolean) {
        if (loadController.hasPendingLogin()) {
            loadController.launchLogin()
            return
        }
        if (!isAdded || binding == null) return
        if (!InstagramSession.isLoggedIn(requireContext())) return showError(R.string.instagram_saved_login)
        var wv = webView
        if (wv == null) {
            // Both WebView features are required: the document-start script installs the hook, and
            // the message listener receives its output. Without them the user is asked to update
            // WebView.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT) && WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                wv = WebView(requireContext())
                webView = wv
                requireNotNull(binding).webViewHost.addView(wv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                WebViewUserAgent.applySettingsWithDefaults(wv, 2)
                loadController.attachWebView(wv)
                WebViewCompat.addWebMessageListener(
                    wv,
                    "InstagramSavedBridge",
                    setOf("https://www.instagram.com"),
                    InstagramResponseListener(this),
                )
                // The network hook is installed once per WebView, and onResume reinjects it into
                // the same WebView.
                NetworkHookInjector.install(wv, HookTarget.INSTAGRAM)
                wv.webViewClient = MultiWebViewClient(this, 2, wv)
            } else {
                showError(R.string.instagram_saved_webview_update)
                wv = null
            }
        }
        wv ?: return
        // Older callbacks and fetch results are retired before the reset so none of them touch the
        // new state.
        handler.removeCallbacksAndMessages(null)
        generation++
        if (allowReinstall) {
            val state = pageState
            // The reinstall path keeps itemsById, so the posts already shown remain, while
            // clearing the cursors lets the next null-cursor page start the chain again.
            state.seenCursors.clear()
            state.nextCursor = null
            state.hasMore = false
            state.loaded = false
        } else {
            pageState = LibraryPagination()
            adapter.secondary = emptyList<InstagramSavedPost>()
            adapter.notifyDataSetChanged()
            awaitingRefresh = false
        }
        errorRes = null
        // accountId is a snapshot of the stored cookie taken now, and isSessionValid later
        // compares against it.
        val cookie = InstagramSession.getStoredCookie(requireContext())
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
        savedPageParser(response)
    }

    fun isLoadAllowed(): Boolean = isResumed && binding != null && !loadController.hasPendingLogin()

    /**
     * Derives all three indicators from awaitingPage, pageState.loaded, errorRes and the pending
     * login, so it can be called after any state change.
     */
    fun updateViews() {
        val pageBinding = binding ?: return
        val state = pageBinding.state
        // The full-screen spinner shows only while awaiting and pageState.loaded is false; the bottom
        // progress shows only while awaiting and it is true. The two never show together.
        pageBinding.refresh.isRefreshing = awaitingPage && !pageState.loaded && isAdded
        // The state text shows when idle with nothing to display, either after a load or with an
        // error; for example, a finished load with zero posts shows the empty message.
        state.visibility =
            if (!awaitingPage && (pageState.items().isEmpty() || loadController.hasPendingLogin()) &&
                (pageState.loaded || errorRes != null)
            ) View.VISIBLE else View.GONE
        state.setText(errorRes ?: R.string.instagram_saved_empty)
        pageBinding.moreProgress.visibility =
            if (!awaitingPage || !pageState.loaded || !isAdded) View.GONE else View.VISIBLE
    }

    /**
     * Pending refresh and poll posts are dropped and only one timeout stays queued, so restarting
     * the wait never stacks callbacks.
     */
    fun scheduleTimeout() {
        handler.removeCallbacks(timeoutAction)
        handler.removeCallbacks(refreshAction)
        handler.removeCallbacks(pollAction)
        // Callers that need the poll or refresh post it after this call, as scheduleRefresh does.
        handler.postDelayed(timeoutAction, 20_000)
    }

    /**
     * Ends the wait and cancels the timeout, poll and refresh before showing the message, so no
     * pending retry can overwrite it.
     */
    override fun showError(message: Int) {
        awaitingPage = false
        errorRes = message
        handler.removeCallbacks(timeoutAction)
        handler.removeCallbacks(refreshAction)
        handler.removeCallbacks(pollAction)
        updateViews()
        // Without a binding, the error is only recorded in errorRes.
        val pageBinding = binding ?: return
        val state = pageBinding.state
        // With an empty list the error is shown inline. Otherwise a toast is used so the loaded
        // posts stay visible.
        if (pageState.items().isEmpty()) {
            state.setText(message)
            state.visibility = View.VISIBLE
            return
        }
        if (isAdded) {
            Snackbar.make(pageBinding.root, message, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * The WebView is asked to lay out and redraw again for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        webView?.let {
            it.requestLayout()
            it.invalidate()
        }
    }
}
