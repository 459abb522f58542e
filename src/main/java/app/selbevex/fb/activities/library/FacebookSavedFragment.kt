package app.selbevex.fb.activities.library

import android.app.AlertDialog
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.selbevex.fb.R
import app.selbevex.fb.activities.download.MediaAdapter
import app.selbevex.fb.webview.FacebookLoginChecker
import app.selbevex.fb.webview.WebViewUserAgent
import app.selbevex.fb.webview.hook.NetworkHookModel
import bridge.WebBridge
import com.google.android.gms.internal.ads.os0
import databinding.FacebookSavedBinding
import features.FeatureFlags
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import app.media.MediaUtils
import message.MessageBar
import org.json.JSONObject
import resolver.UrlResolver
import saved.FacebookSavedPost
import app.facebook.saved.SavedPage
import saved.SavedPageOrigins
import screen.DownloadScreen
import social.CookieDomain
import util.ViewLookup
import app.scroll.MultiWebViewClient
import web.SessionCallback
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID

class FacebookSavedFragment : DownloadScreen(R.layout.fragment_facebook_saved) {

    var binding: FacebookSavedBinding? = null
    var webView: WebView? = null
    var bridgeScript: ScriptInjection? = null
    var documentToken = ""
    var cookies: String? = null
    var requestId = 0
    var loading = false
    var openScheduled = false
    var loadAttempts = 0
    var pendingLoad = false
    var statusMessage: Int? = null

    // Estado da paginação: z = há mais páginas, A = primeira página recebida,
    // B = posts por id, C = cursores já aplicados, D = próximo cursor.
    var pageState = os0(2, 0.toByte())
    var sessionId = ""
    var pendingPost: FacebookSavedPost? = null
    val handler = Handler(Looper.getMainLooper())
    val webLoader = AccountCheckTask(
        this,
        CookieDomain.FACEBOOK,
        SessionCallback(2),
        FragmentCallback(this, 0),
        FragmentCallback(this, 1)
    )

    val postAdapter =
        MediaAdapter(
            ::openPost,
            ::readPostText
        )

    val networkHook =
        NetworkHookBridge(::handleResponse)

    val timeoutRunnable =
        FragmentRunnable(this, 1)

    val retryRunnable =
        androidx.lifecycle.a0_2(2, this)

    val scrollListener =
        ScrollListener(0, this)

    val recycleListener =
        LoadMoreTouchListener(0, this)

    // --- Anular carregamento de Post e WebView no Destroy/Pause ---

    override fun onDestroyView() {
        // Teardown order matters. Callbacks are cancelled, requestId is bumped, and the token is
        // cleared so late results fail isSessionValid. Only then are the views released.
        webLoader.detachWebView()
        handler.removeCallbacksAndMessages(null)
        requestId++
        documentToken = ""
        pendingLoad = false
        bridgeScript?.dispose()
        bridgeScript = null

        binding?.run {
            list.removeOnScrollListener(scrollListener)
            list.removeOnItemTouchListener(recycleListener)
            list.setAdapter(null)
        }

        webView?.run {
            stopLoading()
            WebBridge.removeBridge(this, "FacebookSavedBridge")
            // A plain client replaces the custom one before destroy, and the WebView is detached
            // from its parent first.
            webViewClient = WebViewClient()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }

        webView = null
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Pausing cancels timers and bumps requestId, so work started before the pause is not
        // matched afterwards.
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

    override fun onResume() {
        super.onResume()

        // With a login pending, nothing resumes until the user acts.
        if (webLoader.hasPendingLogin()) {
            showMessage(R.string.social_account_action_required)
            return
        }

        webView?.onResume()

        // Without cookies, all session state and posts are discarded.
        if (!MediaUtils.hasFacebookCookies(requireContext())) {
            documentToken = ""
            cookies = null
            pendingPost = null
            webView?.stopLoading()
            pageState = os0(2, 0.toByte())
            postAdapter.items = emptyList()
            postAdapter.notifyDataSetChanged()
            showMessage(R.string.facebook_saved_login)
            return
        }

        // Same WebView and same stored cookies: the hook is reinjected and any interrupted load is
        // restarted. Changed cookies fall through to a full fresh load.
        if (webView != null && cookies == MediaUtils.getSaverPreferences(requireContext()).getString("cookies", null)) {
            webView?.let(NetworkHookInjector::inject)
            updateViews()
            if (loading) {
                scheduleTimeout()
                // The retry runs when the first page already arrived; otherwise the other runnable
                // is posted.
                if (pageState.A) handler.post(retryRunnable) else handler.post(FragmentRunnable(this, 0))
            } else {
                pendingPost?.let(::openPost)
            }
            return
        }

        pendingPost = null
        loadSavedPage(replace = false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Falha com o nome do primeiro id ausente no layout.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val list = ViewLookup.findChildViewById(view, R.id.facebook_saved_list) as RecyclerView?
            ?: throw missingView(R.id.facebook_saved_list)
        val moreProgress = ViewLookup.findChildViewById(view, R.id.facebook_saved_more_progress) as ProgressBar?
            ?: throw missingView(R.id.facebook_saved_more_progress)
        val refresh = ViewLookup.findChildViewById(view, R.id.facebook_saved_refresh) as SwipeRefreshLayout?
            ?: throw missingView(R.id.facebook_saved_refresh)
        val state = ViewLookup.findChildViewById(view, R.id.facebook_saved_state) as TextView?
            ?: throw missingView(R.id.facebook_saved_state)
        val webviewHost = ViewLookup.findChildViewById(view, R.id.facebook_saved_webview_host) as FrameLayout?
            ?: throw missingView(R.id.facebook_saved_webview_host)
        val binding = FacebookSavedBinding(view as LinearLayout, list, moreProgress, refresh, state, webviewHost)

        binding.list.run {
            layoutManager = GridLayoutManager(requireContext(), 1)
            adapter = postAdapter
            // One dp of spacing in whole pixels, at least 1. For example, density 2.75 gives 2 px.
            val spacing = (this@FacebookSavedFragment.resources.displayMetrics.density).toInt().coerceAtLeast(1)
            addItemDecoration(GridSpacingDecoration(spacing, 0))
            addOnScrollListener(scrollListener)
            addOnItemTouchListener(recycleListener)
        }

        binding.refresh.run {
            setColorSchemeResources(R.color.library_accent)
            setOnRefreshListener {
                loadSavedPage(replace = true)
            }
        }

        binding.state.setOnClickListener {
            if (webLoader.hasPendingLogin()) webLoader.launchLogin() else loadSavedPage(replace = true)
        }

        this.binding = binding
        postAdapter.items = pageState.a()
        postAdapter.notifyDataSetChanged()
    }

    // --- Callbacks do Bridge e WebView ---

    private fun handleResponse(response: NetworkHookModel) {
        // Responses are dropped when the fragment is detached, nothing is loading, or the session
        // no longer matches. A response with a Content-Disposition header, in any letter case, is
        // also ignored.
        if (
            !isAdded ||
            !loading ||
            !isSessionValid(
                documentToken,
                cookies
            ) ||
            response.responseHeaders.keys.any { it.equals("Content-Disposition", true) }
        ) return

        // Parse failures are swallowed. Without a c_user cookie, the `return` leaves
        // handleResponse before anything is applied.
        runCatching {
            SavedPageParser.parse(
                body =
                    response.responseText,
                requestVariables =
                    response.postData,
                dtsg =
                    extractUserId(cookies)
                        ?: return
            )?.let {
                applyPage(
                    page = it,
                    requestedCursor =
                        response.postData["cursor"]
                )
            }
        }
    }

    private fun readPostText(post: FacebookSavedPost) {
        AlertDialog.Builder(requireContext())
            .setMessage(post.text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun applyPage(page: SavedPage, requestedCursor: String?) {
        val previousSize = pageState.a().size
        // True only when the list already has items and cannot scroll further down. It is captured
        // before the adapter changes so an appended page can keep the view at the end.
        val wasAtLatest = previousSize > 0 && binding?.list?.canScrollVertically(1) == false
        val state = pageState
        val cursors = state.C as LinkedHashSet<String?>

        // A cursor that was already applied marks a duplicate response. The first page records a
        // null cursor, so a second cursorless response is ignored until a reload clears the set.
        if (requestedCursor in cursors) return
        val firstPageLoaded = state.A
        // Antes da primeira página só a resposta sem cursor é aceita.
        if (!firstPageLoaded && requestedCursor != null) return
        // The first page is accepted only without a cursor. Later pages are accepted only while
        // more pages exist and the cursor equals the expected next one, so out-of-order pages are
        // discarded.
        if (!firstPageLoaded || state.z && requestedCursor == state.D as String?) {
            cursors.add(requestedCursor)
            // Posts are keyed by id, so a repeated post replaces its earlier entry instead of
            // duplicating it.
            page.posts.forEach { (state.B as LinkedHashMap<Any?, Any?>)[it.id] = it }
            val nextCursor = page.endCursor
            state.D = nextCursor
            // A page that repeats a seen cursor ends paging. For example, with cursors {null,
            // "c1"} and endCursor "c1", z becomes false and no loop starts.
            state.z =
                page.hasNextPage &&
                        nextCursor != null &&
                        nextCursor !in cursors
            state.A = true

            // The page arrived, so the pending timeout and retry are cancelled.
            handler.removeCallbacksAndMessages(null)
            loading = false
            statusMessage = null

            postAdapter.items = pageState.a()
            postAdapter.notifyDataSetChanged()

            if (wasAtLatest && pageState.a().size > previousSize) {
                binding?.list?.let { it.post(androidx.activity.d_2(11, it)) }
            }

            webLoader.clearAttempted()
            updateViews()
            if (isAdded) {
                pendingPost?.let(::openPost)
            }
        }
    }

    // Confere se o token e os cookies ainda são os da sessão atual e os salvos nas preferências.
    fun isSessionValid(token: String, cookies: String?): Boolean {
        // An empty token, pending login, missing binding, or cookies that differ from the field or
        // the stored preference all fail. Clearing documentToken therefore invalidates every later
        // check.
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

    fun openPost(post: FacebookSavedPost) {
        if (webLoader.hasPendingLogin()) {
            webLoader.launchLogin()
            return
        }

        if (isAdded && isSessionValid(documentToken, cookies)) {
            val url = post.url
            // Links fora do Facebook abrem em outro app.
            if (!FacebookLoginChecker.isFacebookUrl(url)) {
                // Non-Facebook links go to another app. A failure to start that app, such as no
                // handler, is ignored.
                runCatching {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                return
            }
            // The post is kept so it can be reopened after the page is applied or the screen
            // resumes.
            pendingPost = post
            // The resolve callback receives this request number. Any later bump of requestId
            // leaves it unequal.
            val request = ++requestId
            val cookies = cookies
            binding?.refresh?.isRefreshing = true
            UrlResolver.resolve(
                requireContext().applicationContext,
                url,
                PostResolveCallback(this, request, cookies, post, 0)
            )
        }
    }

    fun installPostHook() {
        val web = webView ?: return
        // Runs only while the first page is still loading with a valid session and no pending
        // load.
        if (!isAdded || !loading || pageState.A || pendingLoad || !isSessionValid(documentToken, cookies)) return

        val element = WebViewScriptTask(this, web)
        webLoader.requestPageHtml(web, element)
    }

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
            // The injected script and message bridge need both WebView features. Without them, a
            // message is shown instead of a WebView.
            if (!FeatureFlags.isEnabled("DOCUMENT_START_SCRIPT") || !FeatureFlags.isEnabled("WEB_MESSAGE_LISTENER")) {
                showMessage(R.string.facebook_saved_webview_update)
                return
            }
            web = WebView(requireContext())
            webView = web
            requireNotNull(binding).webviewHost.addView(web, ViewGroup.LayoutParams(-1, -1))

            WebViewUserAgent.applySettings(web, true, true)

            webLoader.attachWebView(web)

            // Ponte de mensagens entre a página e o app
            WebBridge.addBridge(
                web,
                "FacebookSavedBridge",
                SavedPageOrigins.allowed,
                WebAccessHandler(this)
            )

            NetworkHookInjector.install(web)
            web.webViewClient = MultiWebViewClient(this, 1, web)
        }

        // Earlier callbacks are cancelled and requestId moves on before the new load starts.
        handler.removeCallbacksAndMessages(null)
        requestId++

        if (replace) {
            val state = pageState
            (state.C as LinkedHashSet<*>).clear()
            state.D = null
            state.z = false
            state.A = false
        } else {
            // A non-refresh load starts from empty state and an empty list.
            pageState = os0(2, 0.toByte())
            postAdapter.items = emptyList()
            postAdapter.notifyDataSetChanged()
        }

        cookies = MediaUtils.getSaverPreferences(requireContext()).getString("cookies", null)
        // Each load gets a new token. The script embeds it, so every payload it forwards is
        // stamped with the token of the load that injected it.
        documentToken = UUID.randomUUID().toString()
        // The previous injection is disposed before it is replaced.
        bridgeScript?.dispose()
        bridgeScript = ScriptInjection(
            WebBridge.injectScript(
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
                SavedPageOrigins.allowed
            ),
            0
        )

        // The attempt counter and flags reset, and loading is set before updateViews so the
        // spinner appears.
        loadAttempts = 0
        pendingLoad = false
        statusMessage = null
        loading = true

        updateViews()
        scheduleTimeout()
        // The page loads only after the timeout is armed, so a stalled load still ends.
        web.loadUrl("https://www.facebook.com/saved")
    }

    fun updateViews() {
        val binding = binding ?: return
        // The pull-to-refresh spinner covers the first page and the bottom progress bar covers
        // later pages.
        binding.refresh.isRefreshing = loading && !pageState.A && isAdded
        binding.moreProgress.isVisible = loading && pageState.A && isAdded
        // The status text shows only when idle and either the list is empty or login is pending.
        // It also needs the first page to have arrived or a message to be set.
        binding.state.isVisible =
            !loading &&
                    (pageState.a().isEmpty() || webLoader.hasPendingLogin()) &&
                    (pageState.A || statusMessage != null)
        binding.state.setText(statusMessage ?: R.string.facebook_saved_empty)
    }

    /**
     * Only one timeout stays pending, and any queued retry is dropped. Callers that post
     * retryRunnable must do so after calling this.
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

    fun showMessage(
        @StringRes message: Int
    ) {
        // Any message ends loading and cancels pending callbacks.
        handler.removeCallbacksAndMessages(null)
        loading = false
        statusMessage = message
        updateViews()
        // The snackbar is used only when posts are visible. Otherwise the status text already
        // shows the message.
        if (pageState.a().isNotEmpty() && isAdded && !webLoader.hasPendingLogin()) MessageBar.make(
            binding?.root ?: return,
            message,
            0
        ).show()
    }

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

        // Pede a próxima página quando ainda há mais itens e a sessão continua válida.
        @JvmStatic
        fun loadMore(fragment: FacebookSavedFragment) {
            // Does nothing while openScheduled is set, while a load runs, when no next page
            // exists, or when the session check fails.
            if (!fragment.openScheduled && fragment.isAdded && !fragment.loading && fragment.pageState.z &&
                fragment.isSessionValid(fragment.documentToken, fragment.cookies)
            ) {
                fragment.openScheduled = true
                fragment.sessionId = UUID.randomUUID().toString()
                fragment.loading = true
                fragment.statusMessage = null
                fragment.updateViews()
                fragment.scheduleTimeout()
                // Posted after scheduleTimeout, which removes retryRunnable from the queue.
                fragment.handler.post(fragment.retryRunnable)
            }
        }

        // Lê o valor do cookie c_user (id do usuário) da string de cookies.
        @JvmStatic
        fun extractUserId(cookies: String?): String? {
            // For example, "a=1; c_user=123; xs=9" gives "123". A missing cookie string, a missing
            // c_user entry, or a blank value gives null.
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
