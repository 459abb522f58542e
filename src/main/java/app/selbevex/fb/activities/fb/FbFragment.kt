/*
 * Shows Facebook stories in a three-column grid by loading facebook.com in an embedded WebView,
 * hooking its network traffic and turning stories-tray responses into list items. Network hooks
 * are injected at load and retried on timers, a page-inspection probe runs every two seconds, and
 * a poll task steps to the next page while ScrollState tracks run state, seen cursors and stop
 * reasons; 15 s stall and 120 s timeout timers pause the run. An HTTP 401, 403 or 429 response or
 * a probe hit tears the WebView down, stores an account-action URL and sends the user to
 * LoginActivity, whose result reloads the last story or the home page. loadGeneration and WebView
 * identity checks make callbacks from a replaced or destroyed WebView do nothing.
 */
package app.selbevex.fb.activities.fb

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.PlatformLibraryFragment
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.utils.ReviewAndAdGate
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.WebViewUserAgent
import app.media.MediaUtils
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import org.json.JSONException
import org.json.JSONObject
import app.scroll.MultiWebViewClient
import app.scroll.ContentAdapter
import app.scroll.RunState
import app.scroll.ScrollRunnable
import app.scroll.ScrollState
import app.scroll.StopReason
import app.stories.StoriesPage
import app.util.CoreUtils
import story.StoryHost

/**
 * Every delayed task runs on the main thread through handler, and onPause, onDestroyView,
 * refreshStories and onBlockedPage empty that handler, so any queued task may be dropped by them.
 */
class FbFragment : Fragment() {

    /**
     * Null whenever no page is loaded; destroyWebView clears it before tearing the old instance
     * down, so callbacks holding an older WebView fail their identity check.
     */
    @JvmField
    var webView: WebView? = null
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var loginButton: Button
    /**
     * Stays null until onViewCreated; updateUi returns early while it is null.
     */
    private var paginationFooter: View? = null
    private lateinit var paginationStatus: TextView
    private lateinit var paginationAction: Button

    /**
     * Raised on each refresh, block and view destruction; evaluateProbe captures it and drops
     * inspection results that arrive after it changed.
     */
    @JvmField
    var loadGeneration = 0
    /**
     * Raised on pause, view destruction, refresh, each stop, each block and each page that
     * advances the scroll generation.
     */
    @JvmField
    var progressVersion = 0
    /**
     * Both page flags are reset to false whenever a new load starts, a page is blocked or the view
     * is destroyed; onResume re-injects the hooks a second later only when pageFinished is set.
     */
    var pageLoaded = false
    var pageFinished = false
    /**
     * True while a story URL from loadStoryUrl is loading; schedulePoll does nothing meanwhile,
     * and refreshStories, onBlockedPage and onDestroyView clear it.
     */
    @JvmField
    var loadPending = false
    /**
     * Keeps the two-second probe loop alive; clearing it in onPause, refreshStories, onBlockedPage
     * or onDestroyView ends the loop, and onResume or ensureWebView restarts it.
     */
    private var scriptInjected = false
    /**
     * Set by onLoginResult so that onResume resumes the story even when the result arrived before
     * the fragment was resumed.
     */
    private var loginReturned = false

    /**
     * Last story page asked for, or null after a home-page refresh; it survives recreation and is
     * the return URL handed to the login flow.
     */
    var storyUrl: String? = null
    /**
     * Non-null means the session was blocked: loads are refused, onResume stops early and the
     * footer button reads continue.
     */
    @JvmField
    var accountActionUrl: String? = null
    /**
     * In progress while LoginActivity is open; pending asks the next onResume to open it;
     * attempted makes onBlockedPage open it on its own only once until new stories arrive.
     */
    var accountActionInProgress = false
    var accountActionPending = false
    var accountActionAttempted = false

    /**
     * Main-looper handler shared by every delayed task; removeCallbacksAndMessages(null) cancels
     * all of them at once, including probe and injection retries.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val scrollState = ScrollState()
    // One carousel scroll step (ScrollRunnable 0); its reply brings the next stories page.
    private val pollTask = ScrollRunnable(this, 0)
    /**
     * Fires 15 s after scheduleStallChecks unless applyLoadResult removes it when a new page
     * advances the scroll generation.
     */
    @JvmField
    val stallCheckTask = Runnable { setLoadStatus(StopReason.NO_PROGRESS) }
    private val timeoutTask = Runnable { setLoadStatus(StopReason.TIMEOUT) }
    /**
     * Tapping a story loads that story's page in the WebView by its id.
     */
    private val storiesAdapter = ContentAdapter(StoryHost { story -> loadStoryUrl("https://www.facebook.com/stories/${story.id}/") })

    /**
     * Registered as a field because AndroidX requires result launchers to be registered before the
     * fragment is created; the plain login and the account action both return here, whatever the
     * result code.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onLoginResult()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(R.layout.fragment_fb, container, false)

    /**
     * Only the story URL and account-action flags are kept; the story list and scroll state start
     * empty after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("facebook_story_url", this.storyUrl)
        outState.putString("facebook_account_action_url", this.accountActionUrl)
        outState.putBoolean("facebook_account_action_in_progress", this.accountActionInProgress)
        outState.putBoolean("facebook_account_action_pending", this.accountActionPending)
        outState.putBoolean("facebook_account_action_attempted", this.accountActionAttempted)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        this.recyclerView = view.findViewById(R.id.fb_recyclerView)
        this.recyclerView.layoutManager = GridLayoutManager(
            this.requireContext(),
            3
        )
        this.recyclerView.adapter = this.storiesAdapter
        this.paginationFooter = view.findViewById(R.id.fb_pagination_footer)
        this.paginationStatus = view.findViewById(R.id.fb_pagination_status)
        this.paginationAction = view.findViewById(R.id.fb_pagination_action)
        // The button resumes the account action while blocked, resumes a paused run (rebuilding
        // the WebView if it is gone, keeping the list), or pauses a running one; in other states
        // updateUi hides it unless an action URL is set.
        this.paginationAction.setOnClickListener {
            if (accountActionUrl != null) {
                launchAccountAction(true)
                return@setOnClickListener
            }
            if (scrollState.runState == RunState.PAUSED) {
                scrollState.runState = RunState.RUNNING
                updateUi()
                if (webView == null) {
                    refreshStories(false)
                } else {
                    schedulePoll()
                }
                return@setOnClickListener
            }
            if (scrollState.runState == RunState.RUNNING) {
                setLoadStatus(StopReason.INTERRUPTED)
            }
        }
        this.swipeRefreshLayout = view.findViewById(R.id.fb_swipeRefreshLayout)
        this.swipeRefreshLayout.setColorSchemeResources(R.color.facebook_blue)
        this.swipeRefreshLayout.setOnRefreshListener { refreshStories(false) }
        this.loginButton = view.findViewById(R.id.fb_loginButton)
        this.loginButton.text = getString(R.string.library_log_in, getString(R.string.platform_facebook))
        this.loginButton.setOnClickListener { startLogin() }
        this.updateLoginButton()
    }

    /**
     * Order matters: a returned login is handled first, then a pending account action, and a
     * blocked or in-progress state returns before the WebView is resumed or any load starts.
     */
    override fun onResume() {
        super.onResume()
        this.updateLoginButton()
        this.updateUi()
        if (this.loginReturned) {
            this.resumeStory()
            return
        }
        if (this.accountActionPending) {
            this.launchAccountAction(true)
            return
        }
        if (this.accountActionInProgress || this.accountActionUrl != null) {
            return
        }
        this.webView?.onResume()
        // onPause cleared scriptInjected, so the probe loop restarts here on each resume.
        if (!this.scriptInjected && this.webView != null && this.isResumed) {
            this.scriptInjected = true
            this.evaluateProbe()
        }
        this.injectScripts()
        // An already finished page gets one more injection a second later, after the immediate one
        // above.
        this.webView?.takeIf { this.pageFinished }?.let {
            this.handler.postDelayed(
            Runnable {
                injectScripts()
            }, 1000L)
        }
        this.updateUi()
        // Auto-loads when cookies exist and there is no WebView, as on first resume or after
        // teardown; skipped while the spinner already shows a load.
        if (MediaUtils.hasFacebookCookies(this.requireContext()) && this.webView == null && this.isLoadAllowed()) {
            if (!this.swipeRefreshLayout.isRefreshing) {
                this.swipeRefreshLayout.isRefreshing = true
                this.refreshStories(true)
            }
        }
    }

    /**
     * The run pauses as interrupted, so coming back needs the footer button to continue; all
     * handler tasks go and the hooks stop monitoring until the next resume.
     */
    override fun onPause() {
        this.scrollState.pauseWithReason(StopReason.INTERRUPTED)
        this.progressVersion++
        this.scriptInjected = false
        this.handler.removeCallbacksAndMessages(null)
        this.webView?.let {
            NetworkHookInjector.pauseMonitoring(it)
            it.onPause()
        }
        super.onPause()
    }

    /**
     * The WebView lives in this view's hierarchy, so it is destroyed here and loadGeneration is
     * raised to void any pending probe result.
     */
    override fun onDestroyView() {
        this.scrollState.pauseWithReason(StopReason.INTERRUPTED)
        this.loadGeneration++
        this.progressVersion++
        this.scriptInjected = false
        this.handler.removeCallbacksAndMessages(null)
        this.destroyWebView()
        this.pageLoaded = false
        this.pageFinished = false
        this.loadPending = false
        super.onDestroyView()
    }

    /**
     * Only forces the WebView to lay out and redraw for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val webView = this.webView
        webView?.requestLayout()
        webView?.invalidate()
    }

    /**
     * Returns null when loads are not allowed, the current WebView if one exists, or a new one
     * filling fb_webview_host with the bridge, hooks and client installed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun ensureWebView(): WebView? {
        if (!this.isLoadAllowed()) {
            return null
        }
        val existing = this.webView
        if (existing != null) {
            return existing
        }
        val host = this.requireView().findViewById<FrameLayout>(R.id.fb_webview_host)
        val webView = WebView(this.requireContext())
        this.webView = webView
        host.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        WebViewUserAgent.applySettings(webView, true, true)

        // Responses are handed to the main thread through handler; a tray result applies only if
        // this WebView is still current, and onBlockedPage does its own identity check.
        val bridge = NetworkHookBridge { response ->
            if (response.status in BLOCKED_STATUS_CODES) {
                handler.post { onBlockedPage(webView, response.url) }
            } else {
                // A stories tray answer goes to the list; other answers carry none.
                val page = CoreUtils.parseStoriesTray(response.jsonArray)
                if (page != null) handler.post { if (this.webView === webView) applyLoadResult(page, false) }
            }
        }

        // The same name is removed in destroyWebView.
        webView.addJavascriptInterface(bridge, "FbNetworkBridge")
        NetworkHookInjector.install(webView)

        // Page start/finish, login pages and HTTP blocks; a finished page's HTML is read 1 s later.
        webView.webViewClient = MultiWebViewClient(this, 0, webView)

        // Starts the probe loop when the fragment is already resumed.
        if (!this.scriptInjected && this.webView != null && this.isResumed) {
            this.scriptInjected = true
            this.evaluateProbe()
        }
        return webView
    }

    /**
     * Tears down any WebView and scroll run and reloads the home page; with clearItems false the
     * old stories stay and later pages merge into them without duplicates.
     */
    fun refreshStories(clearItems: Boolean) {
        if (!this.isLoadAllowed()) {
            this.swipeRefreshLayout.isRefreshing = false
            return
        }
        // Timers and loadGeneration change before the old WebView is destroyed so none of its
        // queued callbacks act on the new load.
        this.cancelScheduledTasks()
        this.scriptInjected = false
        this.handler.removeCallbacksAndMessages(null)
        this.loadGeneration++
        this.progressVersion++
        this.destroyWebView()
        this.scrollState.begin()
        if (clearItems) {
            this.storiesAdapter.setItems(emptyList())
        }
        // A progress dialog still held in ReviewAndAdGate, such as the one loadStoryUrl shows, is
        // closed; finally drops the reference even when dismiss throws.
        try {
            val progressDialog = ReviewAndAdGate.progressDialog
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ReviewAndAdGate.progressDialog = null
        }
        // Null here only if loads became disallowed; the spinner is then stopped.
        val webView = this.ensureWebView()
        if (webView == null) {
            this.swipeRefreshLayout.isRefreshing = false
            return
        }
        this.loadPending = false
        this.storyUrl = null
        this.pageLoaded = false
        this.pageFinished = false
        this.updateUi()
        // Stall and timeout timers start before the page load.
        this.scheduleStallChecks()
        this.injectScripts()
        webView.loadUrl("https://www.facebook.com")
    }

    /**
     * Re-injects the hooks and runs the inspection script, then reschedules itself every 2 s while
     * this WebView is current and scriptInjected stays true.
     */
    private fun evaluateProbe() {
        val webView = this.webView
        if (webView == null || !this.scriptInjected || this.view == null || !this.isResumed) return

        NetworkHookInjector.inject(webView)

        if (this.webView === webView && this.isResumed) {
            val generation = this.loadGeneration
            // The result arrives as a JSON string; "null" or a string shorter than two characters
            // means nothing to inspect, and a parse error counts as not blocked.
            webView.evaluateJavascript(FacebookLoginChecker.pageInspectionScript) { jsonResult ->
                if (this.webView !== webView || generation != this.loadGeneration) {
                    return@evaluateJavascript
                }
                var blocked = false
                if (jsonResult != null && jsonResult != "null" && jsonResult.length >= 2) {
                    try {
                        blocked = FacebookLoginChecker.isBlockedPage(JSONObject(jsonResult))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                if (blocked) {
                    this.onBlockedPage(webView, webView.url)
                }
            }
        }

        // The loop ends when the WebView is replaced, scriptInjected is cleared or the handler is
        // emptied.
        this.handler.postDelayed(Runnable {
            if (this.webView === webView && this.scriptInjected) {
                this.evaluateProbe()
            }
        }, 2000L)
    }

    /**
     * Injects now and again 300, 1000 and 2500 ms after this call; each delay counts from now, not
     * from the previous try, and a retry is dropped if the WebView changed or the fragment is no
     * longer resumed.
     */
    fun injectScripts() {
        val webView = this.webView
        if (webView != null && this.isResumed) {
            NetworkHookInjector.inject(webView)
            for (i in 0 until 3) {
                this.handler.postDelayed(Runnable {
                    if (this.webView === webView && this.isResumed) {
                        NetworkHookInjector.inject(webView)
                    }
                }, RETRY_DELAYS_MS[i])
            }
        }
    }

    /**
     * Posts one scroll step 3 s out only when loading is allowed, no story page is loading, no
     * step awaits its page, the state is ready and the run is RUNNING; removing first keeps at
     * most one step queued.
     */
    fun schedulePoll() {
        if (this.isLoadAllowed() && !this.loadPending) {
            val scrollState = this.scrollState
            if (!scrollState.evalPending && scrollState.ready && scrollState.runState == RunState.RUNNING) {
                this.handler.removeCallbacks(this.pollTask)
                this.handler.postDelayed(this.pollTask, 3000L)
            }
        }
    }

    /**
     * Restarts both timers: no progress after 15 s, and a hard stop after 120 s.
     */
    fun scheduleStallChecks() {
        this.handler.removeCallbacks(this.stallCheckTask)
        this.handler.removeCallbacks(this.timeoutTask)
        this.handler.postDelayed(this.stallCheckTask, 15000L)
        this.handler.postDelayed(this.timeoutTask, 120000L)
    }

    /**
     * Cancels only the poll, stall and timeout tasks; probe and injection retries keep running.
     */
    fun cancelScheduledTasks() {
        this.handler.removeCallbacks(this.pollTask)
        this.handler.removeCallbacks(this.stallCheckTask)
        this.handler.removeCallbacks(this.timeoutTask)
    }

    /**
     * Pauses with the given reason and cancels timers; the spinner and footer are updated only
     * while the view exists.
     */
    fun setLoadStatus(reason: StopReason) {
        this.scrollState.pauseWithReason(reason)
        this.progressVersion++
        this.cancelScheduledTasks()
        if (this.paginationFooter != null && this.view != null) {
            this.swipeRefreshLayout.isRefreshing = false
            this.updateUi()
        }
    }

    /**
     * Example: RUNNING with 12 stories shows the loading text formatted with 12 and a pause
     * button; PAUSED after a timeout shows the timeout text and continue.
     */
    fun updateUi() {
        val view = this.paginationFooter ?: return
        val runState = this.scrollState.runState
        // The footer is hidden only while IDLE.
        view.visibility = if (runState == RunState.IDLE) View.GONE else View.VISIBLE
        // The status text is picked by the run state and, when stopped, the stop reason
        val resId = when (runState) {
            RunState.RUNNING -> R.string.facebook_stories_loading
            RunState.COMPLETE -> R.string.facebook_stories_complete
            RunState.BLOCKED -> R.string.facebook_stories_blocked
            else -> {
                when (this.scrollState.stopReason) {
                    StopReason.NO_PROGRESS -> R.string.facebook_stories_no_progress
                    StopReason.TIMEOUT -> R.string.facebook_stories_timeout
                    StopReason.LIMIT -> R.string.facebook_stories_limit
                    StopReason.UNSUPPORTED -> R.string.facebook_stories_unsupported
                    else -> R.string.facebook_stories_partial
                }
            }
        }
        this.paginationStatus.text = getString(resId, this.storiesAdapter.items.size)
        // Visible while RUNNING or PAUSED, or whenever an account action is waiting; disabled
        // while LoginActivity is open.
        this.paginationAction.visibility =
            if (runState != RunState.RUNNING && runState != RunState.PAUSED && this.accountActionUrl == null) View.GONE else View.VISIBLE
        this.paginationAction.isEnabled = !this.accountActionInProgress
        this.paginationAction.setText(
            when {
                this.accountActionUrl != null -> R.string.facebook_action_continue
                runState == RunState.RUNNING -> R.string.facebook_stories_pause
                else -> R.string.facebook_stories_continue
            })
    }

    /**
     * Merges the page's stories into the list, then advances or stops the paginated run and
     * reschedules polling.
     */
    fun applyLoadResult(
        page: StoriesPage,
        refreshFirstPage: Boolean,
    ) {
        val items = this.storiesAdapter.items
        val previousCount = items.size
        if (page.stories.isNotEmpty()) {
            // add returns false for a key already seen, so stories repeated within the page or
            // already listed are dropped; only the new tail is inserted.
            val knownKeys = items.map { ContentAdapter.storyKey(it) }.toMutableSet()
            val newStories = page.stories.filter { knownKeys.add(ContentAdapter.storyKey(it)) }
            if (newStories.isNotEmpty()) {
                val start = items.size
                items.addAll(newStories)
                this.storiesAdapter.notifyItemRangeInserted(start, newStories.size)
            }
        }
        // New stories reset accountActionAttempted, so a later block opens the login on its own
        // again.
        if (items.size > previousCount) {
            this.accountActionAttempted = false
        }
        this.swipeRefreshLayout.isRefreshing = false
        val scrollState = this.scrollState
        val previousGeneration = scrollState.generation
        val seenCursors = scrollState.seenCursors
        val hasNextPage = page.hasNextPage
        val storyIds = page.bucketIds
        val endCursor = page.endCursor
        // Pages are evaluated only while not blocked, and bridge calls (refreshFirstPage false)
        // only until a call with refreshFirstPage true marks the first page handled.
        if (scrollState.runState != RunState.BLOCKED && (refreshFirstPage || !scrollState.firstPageHandled)) {
            if (refreshFirstPage) {
                scrollState.firstPageHandled = true
            }
            // A page is identified by its sorted story ids, its cursor and its next-page flag
            val signature = storyIds.sorted().toString() + "|" + endCursor + "|" + hasNextPage
            // Example: ids [b, a], cursor c1 and more pages give "[a, b]|c1|true"; the same answer
            // again is not a new page.
            val isNewPage = scrollState.seenPageSignatures.add(signature)
            // A repeated page is still processed when a scroll step was waiting for it, so that
            // step can be judged as no progress.
            if (isNewPage || scrollState.evalPending) {
                val wasAwaitingPage = scrollState.evalPending
                scrollState.evalPending = false
                scrollState.ready = true
                scrollState.generation++
                val newStoryCount = storyIds.count { scrollState.seenStoryIds.add(it) }
                // Only an explicit false ends the run; a missing flag counts as more pages.
                if (hasNextPage == false) {
                    scrollState.runState = RunState.COMPLETE
                } else {
                    // Computed before this cursor is recorded, so it flags only cursors seen on
                    // earlier pages.
                    val repeatedCursor = endCursor != null &&
                        (endCursor == scrollState.lastCursor || seenCursors.contains(endCursor))
                    if (endCursor != null) {
                        scrollState.lastCursor = endCursor
                        seenCursors.add(endCursor)
                    }
                    // An awaited step that brought back a seen page or cursor stops the run at
                    // once.
                    if (wasAwaitingPage && (!isNewPage || repeatedCursor)) {
                        scrollState.pauseWithReason(StopReason.NO_PROGRESS)
                    } else {
                        if (wasAwaitingPage) {
                            // Example: awaited pages with 0 new story ids raise stalledPages from
                            // 0 to 1 to 2, which stops the run; any awaited page with a new id
                            // resets it to 0.
                            scrollState.stalledPages = if (newStoryCount == 0) scrollState.stalledPages + 1 else 0
                        }
                        if (scrollState.stalledPages >= 2) {
                            scrollState.pauseWithReason(StopReason.NO_PROGRESS)
                        }
                    }
                }
            }
        }
        this.updateUi()
        // A processed page counts as progress, so the stall check is cancelled; the 120 s timeout
        // stays.
        if (scrollState.generation != previousGeneration) {
            this.handler.removeCallbacks(this.stallCheckTask)
            this.progressVersion++
        }
        // Keeps polling while RUNNING; any other state drops the poll and both timers.
        if (scrollState.runState == RunState.RUNNING) {
            this.schedulePoll()
        } else {
            this.cancelScheduledTasks()
        }
    }

    /**
     * isResumed comes first so that requireContext is never reached on a detached fragment.
     */
    fun isLoadAllowed(): Boolean =
        this.isResumed &&
            this.view != null &&
            this.accountActionUrl == null &&
            !this.accountActionInProgress &&
            MediaUtils.hasFacebookCookies(this.requireContext())

    fun updateLoginButton() {
        // Missing arguments or key default to showing the button; it appears only when no Facebook
        // cookies are stored.
        val showLoginButton = this.arguments?.getBoolean("show_login_button", true) ?: true
        if (showLoginButton && 
            !MediaUtils.hasFacebookCookies(this.requireContext())
        ) {
            this.loginButton.visibility = View.VISIBLE
        } else {
            this.loginButton.visibility = View.GONE
        }
    }

    /**
     * Ignored while a login is open; while blocked it opens the account action even if not
     * resumed, otherwise the plain login.
     */
    fun startLogin() {
        if (this.accountActionInProgress) {
            return
        }
        val actionUrl = this.accountActionUrl
        if (actionUrl != null) {
            this.launchAccountAction(false)
            return
        }
        this.accountActionInProgress = true
        this.updateUi()
        val intent = Intent(this.requireContext(), LoginActivity::class.java)
        this.loginLauncher.launch(intent)
    }

    /**
     * requireResumed is true from onResume, onBlockedPage and the footer button, false from
     * startLogin.
     */
    fun launchAccountAction(requireResumed: Boolean) {
        val actionUrl = this.accountActionUrl
        if (actionUrl == null || 
            !this.isAdded ||
            this.view == null ||
            this.accountActionInProgress ||
            requireResumed && !this.isResumed
        ) {
            return
        }
        this.accountActionInProgress = true
        this.accountActionPending = false
        this.updateUi()
        // The login is told where to return: the last story page, or the home page.
        val intent = LoginActivity.createIntent(
            this.requireContext(),
            actionUrl,
            this.storyUrl ?: "https://www.facebook.com/"
        )
        this.loginLauncher.launch(intent)
    }

    /**
     * Runs for every result; loginReturned lets onResume finish the job if the fragment is not
     * resumed yet.
     */
    fun onLoginResult() {
        this.accountActionInProgress = false
        this.accountActionPending = false
        this.loginReturned = true
        (this.parentFragment as? PlatformLibraryFragment)?.updateLoginButton()
        if (this.isResumed && this.view != null) {
            this.resumeStory()
        }
    }

    /**
     * Ignores reports from a WebView that is no longer current.
     */
    fun onBlockedPage(
        blockedWebView: WebView?,
        pageUrl: String?,
    ) {
        if (this.webView !== blockedWebView || this.view == null) {
            return
        }
        this.accountActionUrl = FacebookLoginChecker.buildLoginUrl(pageUrl, this.storyUrl ?: "https://www.facebook.com/")
        
        // Removes the stored "cookies" entry from fb_saver_prefs.
        val sharedPreferences = this.requireContext().getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
        sharedPreferences.edit().remove("cookies").apply()
        
        // Example: the first block since new stories sets pending true and opens the login; a
        // second block before any new story leaves pending false, so the user must tap continue.
        this.accountActionPending = !this.accountActionAttempted
        this.accountActionAttempted = true
        this.scrollState.runState = RunState.BLOCKED
        this.scrollState.evalPending = false
        // Every counter is raised and the handler emptied so callbacks already queued for the old
        // WebView find nothing to act on.
        this.scrollState.generation++
        this.loadGeneration++
        this.progressVersion++
        this.loginReturned = false
        this.scriptInjected = false
        this.handler.removeCallbacksAndMessages(null)
        this.pageFinished = false
        this.pageLoaded = false
        this.loadPending = false
        this.swipeRefreshLayout.isRefreshing = false
        try {
            val progressDialog = ReviewAndAdGate.progressDialog
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ReviewAndAdGate.progressDialog = null
        }
        this.destroyWebView()
        this.updateUi()
        this.updateLoginButton()
        (this.parentFragment as? PlatformLibraryFragment)?.updateLoginButton()
        if (this.isResumed && this.accountActionPending) {
            this.launchAccountAction(true)
        }
    }

    /**
     * Clears the block and reloads the stored story page, or the home page through a full refresh.
     */
    private fun resumeStory() {
        this.loginReturned = false
        this.accountActionUrl = null
        this.updateLoginButton()
        val url = this.storyUrl
        if (url != null) {
            this.scrollState.begin()
            this.loadStoryUrl(url)
        } else {
            this.refreshStories(false)
        }
    }

    /**
     * Returns silently when loads are not allowed; the current run is paused as interrupted and
     * polling stays off while loadPending is true.
     */
    fun loadStoryUrl(url: String) {
        val webView = this.ensureWebView() ?: return
        this.setLoadStatus(StopReason.INTERRUPTED)
        this.pageLoaded = false
        this.pageFinished = false
        this.loadPending = true
        this.storyUrl = url
        // refreshStories and onBlockedPage dismiss this dialog.
        ReviewAndAdGate.showProgressDialog(this.requireContext())
        webView.loadUrl(url)
    }

    /**
     * The field is cleared first so identity checks fail for the old instance; a plain
     * WebViewClient replaces the custom one, and the view is detached before destroy.
     */
    private fun destroyWebView() {
        val webView = this.webView
        this.webView = null
        webView?.let {
            it.stopLoading()
            it.removeJavascriptInterface("FbNetworkBridge")
            it.webViewClient = WebViewClient()
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
    }

    /**
     * A saved account-action URL restores the blocked state, so the footer offers continue instead
     * of a load starting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.storyUrl = savedInstanceState?.getString("facebook_story_url")
        this.accountActionUrl = savedInstanceState?.getString("facebook_account_action_url")
        this.accountActionInProgress =
            savedInstanceState?.getBoolean("facebook_account_action_in_progress") == true
        this.accountActionPending =
            savedInstanceState?.getBoolean("facebook_account_action_pending") == true
        this.accountActionAttempted =
            savedInstanceState?.getBoolean("facebook_account_action_attempted") == true
        if (this.accountActionUrl != null) {
            this.scrollState.runState = RunState.BLOCKED
            this.scrollState.evalPending = false
            this.scrollState.generation++
        }
    }

    companion object {
        /**
         * injectScripts loops over exactly three entries, so this array needs at least three.
         */
        val RETRY_DELAYS_MS = longArrayOf(300L, 1000L, 2500L)
        /**
         * Response statuses that send the fragment to onBlockedPage.
         */
        val BLOCKED_STATUS_CODES = setOf(401, 403, 429)
    }
}
