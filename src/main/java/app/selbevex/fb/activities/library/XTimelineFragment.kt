/*
 * A subclass picks likes or bookmarks through getMode. startSession creates the hidden WebView
 * once, installs the hook bridge, loads the page and stamps a fresh documentToken. Hooked
 * responses take that token and go through timelineParser, and isSessionValid rejects any that
 * arrive after the token, account or login state changed. The loading, awaitingPage and
 * refreshRequested flags gate requests, and showError or clearAccount end a wait. Every delayed
 * task shares one main-thread handler, so clearing it on pause, restart or error cancels timeouts
 * and retries together.
 */
package app.selbevex.fb.activities.library

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.drarania.LibraryItem
import app.drarania.LibraryType
import app.download.model.MediaModel
import app.download.model.PostModel
import app.network.HookTarget
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import app.network.NetworkHookModel
import app.scroll.MultiWebViewClient
import app.selbevex.fb.R
import app.selbevex.fb.activities.home.CallbackDispatcher
import app.selbevex.fb.utils.PostResultRunnable
import app.selbevex.fb.webview.WebViewUserAgent
import gb.CookieUtils
import com.google.android.material.snackbar.Snackbar
import platforms.Platform
import java.net.URLDecoder
import java.util.UUID

/**
 * X likes or bookmarks (Library, X): the signed-in x.com page runs in a hidden WebView and the
 * timeline pages its own requests fetch come in through the network hook (home CallbackDispatcher 8).
 */
abstract class XTimelineFragment : Fragment(R.layout.fragment_x_timeline) {

    /**
     * BOOKMARKS selects the bookmarks page and empty text; any other value is treated as likes.
     */
    abstract fun getMode(): LibraryType

    @JvmField
    var binding: XTimelineBinding? = null
    /**
     * Created by startSession on first need and kept across pauses; onDestroyView destroys it and
     * resets it to null.
     */
    @JvmField
    var webView: WebView? = null
    /**
     * One queue for timeout, resume and navigation tasks, so removeCallbacksAndMessages(null)
     * cancels all of them at once.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    // Each page load gets a new token; hook results carrying another one are dropped.
    @JvmField
    var documentToken = ""
    /**
     * The X user id the current document was loaded for; onResume and isSessionValid compare it
     * with the cookie to notice an account switch.
     */
    @JvmField
    var accountId: String? = null
    /**
     * True while a page or next-page request is outstanding; showError and clearAccount reset it,
     * and scheduleRefresh refuses to start while it is set.
     */
    @JvmField
    var loading = false
    @JvmField
    var awaitingPage = false
    /**
     * Replaced whole on a fresh start, which is why the adapter is refilled from its items after a
     * rebuild.
     */
    @JvmField
    var paginationState = LibraryPagination<LibraryItem>()

    // Set while a requested page is being retried until it arrives (LoadResultRunnable).
    @JvmField
    var awaitingRefresh = false
    @JvmField
    var retryCount = 0
    @JvmField
    var pendingCursor: String? = null
    @JvmField
    var pendingAction = false

    // Set while a login is pending, so scrolling does not request pages.
    @JvmField
    var ignoreScroll = false

    // Blocks a second next-page request while one is queued.
    @JvmField
    var refreshRequested = false
    /**
     * Set only by showError for the inline account-action message; it keeps the state text visible
     * over loaded posts and suppresses the snackbar.
     */
    @JvmField
    var loginRequired = false

    @JvmField
    @StringRes
    var emptyMessageRes: Int? = null

    /**
     * Holds the pending-login state checked before every load, refresh and open. It is given the
     * WebView when that is created and is detached in onDestroyView.
     */
    @JvmField
    val loadController =
        SocialRecoveryObserver(
            this,
            Platform.X,
            LibraryUrlProvider(this, 1),
            LibraryUrlProvider(this, 2),
            LibraryUrlProvider(this, 3),
        )
    /**
     * The same instance is reused across view rebuilds; onViewCreated attaches it to each new
     * list.
     */
    val adapter by lazy { LibraryUrlProvider(this, 4).invoke() as LikesAdapter }
    // The hook's answers carry no token of their own; they belong to the document loaded now.
    val networkBridge = NetworkHookBridge { handleResponse(it.copy(documentToken = documentToken)) }

    // The parse of hooked timeline responses (home CallbackDispatcher 8); pages come back through LoadResultRunnable.
    private val timelineParser =
        CallbackDispatcher(1, this, XTimelineFragment::class.java, "handleResponse", "handleResponse(Lapp/network/NetworkHookModel;)V", 0, 8)

    // Finds the signed-in profile's likes page once the page is ready.
    @JvmField
    val resumeRunnable = LibraryRetryTask(this, 1)
    private val timeoutRunnable = LibraryRetryTask(this, 2)
    /**
     * Both listeners are removed in onDestroyView along with the adapter.
     */
    private val scrollListener = ScrollListener(2, this)
    private val touchListener = LoadMoreTouchListener(2, this)

    fun isBookmarks(): Boolean = getMode() == LibraryType.BOOKMARKS

    private fun handleResponse(response: NetworkHookModel) {
        timelineParser(response)
    }

    /**
     * Wires the list, swipe refresh and state-text tap, then refills the adapter from
     * paginationState so posts loaded before a view rebuild reappear without a reload.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val timeline =
            XTimelineBinding(
                view as LinearLayout,
                view.findViewById<RecyclerView>(R.id.x_timeline_list),
                view.findViewById<ProgressBar>(R.id.x_timeline_more_progress),
                view.findViewById<SwipeRefreshLayout>(R.id.x_timeline_refresh),
                view.findViewById<TextView>(R.id.x_timeline_state),
                view.findViewById<FrameLayout>(R.id.x_timeline_webview_host),
            )
        timeline.list.layoutManager = LinearLayoutManager(requireContext())
        timeline.list.adapter = adapter
        timeline.list.addOnScrollListener(scrollListener)
        timeline.list.addOnItemTouchListener(touchListener)
        timeline.refresh.setColorSchemeResources(R.color.library_accent)
        timeline.refresh.setOnRefreshListener { onRefresh() }
        timeline.state.setOnClickListener(ActionClickListener(this, 0))
        binding = timeline
        adapter.items = paginationState.items()
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Order matters: a pending login wins, then a lost session clears the account, and only
        // then is an existing load resumed or a new one started.
        if (loadController.hasPendingLogin()) {
            showError(R.string.social_account_action_required, true)
            return
        }
        webView?.onResume()
        if (!isLoggedIn()) {
            clearAccount()
            showError(R.string.x_likes_session_expired, true)
            return
        }
        // The same WebView and account resume the wait; anything else starts over.
        if (webView != null && accountId == currentAccountId()) {
            // onPause paused the hook's monitoring on this WebView, so the hook is injected again
            // before waiting resumes.
            webView?.let { NetworkHookInjector.inject(it, HookTarget.X) }
            updateViews()
            // onPause cleared the handler, so an unfinished load rearms its timeout and the resume
            // task here.
            if (loading) {
                scheduleTimeout()
                handler.post(resumeRunnable)
            }
            return
        }
        startSession(false)
    }

    override fun onPause() {
        // Cancels every pending timeout, retry and navigation task; onResume reposts what an
        // unfinished load needs.
        handler.removeCallbacksAndMessages(null)
        binding?.refresh?.isRefreshing = false
        binding?.moreProgress?.visibility = View.GONE
        webView?.let {
            NetworkHookInjector.pauseMonitoring(it)
            it.onPause()
        }
        super.onPause()
    }

    override fun onDestroyView() {
        loadController.detachWebView()
        handler.removeCallbacksAndMessages(null)
        // An empty token makes isSessionValid reject hook results still in flight, because it
        // requires a non-empty matching token.
        documentToken = ""
        binding?.list?.let {
            it.removeOnScrollListener(scrollListener)
            it.removeOnItemTouchListener(touchListener)
            it.adapter = null
        }
        webView?.let { wv ->
            wv.stopLoading()
            wv.webViewClient = WebViewClient()
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.destroy()
        }
        webView = null
        binding = null
        super.onDestroyView()
    }

    fun isLoggedIn(): Boolean = CookieUtils.hasSavedSession(requireContext(), Platform.X)

    fun currentAccountId(): String? = readAccountId()

    /** A hook result counts only for the current document of a logged-in, unchanged account. */
    fun isSessionValid(token: String?): Boolean =
        binding != null && !loadController.hasPendingLogin() && token == documentToken &&
            documentToken.isNotEmpty() && accountId != null && accountId == currentAccountId()

    fun isLoadAllowed(): Boolean = isResumed && binding != null && !loadController.hasPendingLogin()

    /**
     * Loads the timeline page. [keepItems] keeps the shown posts and only restarts paging (after a
     * login of the same account).
     */
    fun startSession(keepItems: Boolean) {
        if (loadController.hasPendingLogin()) {
            loadController.launchLogin()
            return
        }
        val timeline = binding ?: return
        if (!isAdded) return
        if (!isLoggedIn()) return showError(R.string.x_likes_session_expired, true)
        var wv = webView
        // The WebView, its bridge, hook and client are set up once per view; later calls reuse
        // them and only reload the page.
        if (wv == null) {
            wv = WebView(requireContext())
            webView = wv
            timeline.webViewHost.addView(wv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            WebViewUserAgent.applySettingsWithDefaults(wv, 2)
            loadController.attachWebView(wv)
            wv.addJavascriptInterface(networkBridge, "FbNetworkBridge")
            NetworkHookInjector.install(wv, HookTarget.X)
            wv.webViewClient = MultiWebViewClient(this, 4, wv)
        }
        handler.removeCallbacksAndMessages(null)
        // Keeping items resets only the paging cursors and flags, so shown posts stay while paging
        // starts over. A full restart also empties the list and the retry flag.
        if (keepItems) {
            paginationState.seenCursors.clear()
            paginationState.nextCursor = null
            paginationState.hasMore = false
            paginationState.loaded = false
        } else {
            paginationState = LibraryPagination()
            adapter.items = emptyList()
            adapter.notifyDataSetChanged()
            awaitingRefresh = false
        }
        accountId = currentAccountId()
        // Hook results stamped with the previous token now fail isSessionValid.
        documentToken = UUID.randomUUID().toString()
        emptyMessageRes = null
        loginRequired = false
        loading = true
        // Bookmarks load their page directly; likes wait until the profile's likes page is found.
        awaitingPage = !isBookmarks()
        refreshRequested = false
        updateViews()
        scheduleTimeout()
        // Likes live under the profile, which is found on the loaded page (resumeRunnable).
        wv.loadUrl(if (isBookmarks()) "https://x.com/i/bookmarks" else "https://x.com/home")
    }

    /** Requests the next page by scrolling the timeline page; [fromUser] is a swipe at the bottom. */
    fun scheduleRefresh(fromUser: Boolean) {
        // refreshRequested is reset by startSession and showError, so until one of them runs,
        // further scrolls are ignored.
        if (refreshRequested || ignoreScroll) return
        val wv = webView ?: return
        // Nothing is requested when hasMore is false or the document no longer matches the
        // session.
        if (!isAdded || loading || !paginationState.hasMore || !isSessionValid(documentToken)) return
        refreshRequested = true
        loading = true
        emptyMessageRes = null
        updateViews()
        scheduleTimeout()
        wv.evaluateJavascript("window.scrollTo(0, document.body.scrollHeight);", null)
    }

    fun onRefresh() {
        if (loadController.hasPendingLogin()) {
            loadController.launchLogin()
            return
        }
        // Swipe-to-refresh always starts over from an empty list, unlike startSession(true).
        startSession(false)
    }

    fun reload() {
        // Dropping the account first means the new session starts from empty state. When detached,
        // the next onResume sees accountId differ from the cookie and starts one instead.
        clearAccount()
        if (isAdded) startSession(false)
    }

    /** Forgets the loaded account, so the next resume loads afresh. */
    fun clearAccount() {
        handler.removeCallbacksAndMessages(null)
        accountId = null
        documentToken = ""
        loading = false
        awaitingPage = false
        webView?.stopLoading()
        paginationState = LibraryPagination()
        // Without a view there is no list to refresh; onViewCreated later refills the adapter from
        // the new state.
        if (binding != null) {
            adapter.items = emptyList()
            adapter.notifyDataSetChanged()
        }
        updateViews()
    }

    fun updateViews() {
        val timeline = binding ?: return
        // Before the first page (loaded false), a load shows the swipe spinner; after it, the
        // footer progress. The state text shows only when idle with no items or a required login,
        // and once loaded or with a message. For example, loading false, loaded true and no items
        // shows the mode's empty text.
        timeline.refresh.isRefreshing = loading && !paginationState.loaded && isAdded
        timeline.moreProgress.visibility = if (loading && paginationState.loaded && isAdded) View.VISIBLE else View.GONE
        timeline.state.visibility =
            if (!loading && (paginationState.items().isEmpty() || loginRequired) &&
                (paginationState.loaded || emptyMessageRes != null)
            ) View.VISIBLE else View.GONE
        timeline.state.setText(emptyMessageRes ?: if (isBookmarks()) R.string.x_bookmarks_empty else R.string.x_likes_empty)
    }

    /** Ends the wait with [message]; [inline] keeps it in the state text even over loaded posts. */
    fun showError(@StringRes message: Int, inline: Boolean) {
        // Cancels the timeout so it cannot later replace this message.
        handler.removeCallbacksAndMessages(null)
        loading = false
        awaitingPage = false
        refreshRequested = false
        emptyMessageRes = message
        loginRequired = inline && message == R.string.social_account_action_required
        updateViews()
        val timeline = binding ?: return
        // With posts on screen the state text stays hidden, so the message goes to a snackbar; a
        // required login shows only in the state text.
        if (paginationState.items().isNotEmpty() && !loginRequired && isAdded) {
            Snackbar.make(timeline.root, message, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun scheduleTimeout() {
        // Removing first keeps a single pending timeout, so each request restarts the 20-second
        // window instead of adding another.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, 20_000)
    }

    /** Opens the media selector for a liked or bookmarked post (LikesAdapter row tap). */
    fun onLikesLoaded(item: LibraryItem) {
        openPost(item)
    }

    fun openPost(item: LibraryItem) {
        if (loadController.hasPendingLogin()) {
            loadController.launchLogin()
            return
        }
        if (!isAdded) return
        val activity = activity ?: return
        // The timeline already carries the post's media, so the selector opens without a fetch.
        val post = PostModel(item.media.mapTo(ArrayList()) { MediaModel(imageUrl = it.imageUrl, videoUrl = it.videoUrl) })
        PostResultRunnable(this, activity, post, item.url, {}, {}, 0).run()
    }

    private fun readAccountId(): String? = readAccountId(requireContext())

    companion object {
        /** The signed-in X user id, from the "twid" cookie ("u=123", URL-encoded). */
        @JvmStatic
        fun readAccountId(context: Context): String? {
            // No cookie string for x.com means no signed-in account.
            val cookies = CookieManager.getInstance().getCookie("https://x.com") ?: return null
            val twid = cookies.split(';').map(String::trim)
                .firstOrNull { it.startsWith("twid=") }
                ?.substringAfter('=') ?: return null
            // For example, "u%3D123" decodes to u=123 and gives 123. Surrounding quotes are
            // stripped first, and an empty or non-numeric remainder gives null.
            return URLDecoder.decode(twid, "UTF-8").trim('"').substringAfter("u=").takeIf { id -> id.isNotEmpty() && id.all(Char::isDigit) }
        }
    }
}
