package app.scroll

import android.webkit.ValueCallback
import android.webkit.WebView
import app.selbevex.fb.activities.fb.FbFragment
import app.selbevex.fb.webview.FacebookLoginChecker
import app.network.NetworkHookModel
import app.stories.StoriesPage

class ScriptResultCallback(
    val fragment: FbFragment,
    val webView: WebView,
    val generation: Int,
    val response: NetworkHookModel,
    val storiesPage: StoriesPage?,
    val retry: Boolean,
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        // Ignore results from a replaced WebView or an outdated load
        if (fragment.webView !== webView || fragment.view == null || generation != fragment.loadGeneration) return

        val pageToken = FacebookLoginChecker.unquoteJsonString(value)
        when {
            // A matching page counts as blocked if the hook saw an account-action URL, a login
            // path or a blocking status, and nothing else runs afterwards.
            response.documentToken == pageToken && response.accountActionUrl != null || response.documentToken == pageToken && FacebookLoginChecker.isLoginPath(
                response.url
            ) || response.documentToken == pageToken && response.status in FbFragment.BLOCKED_STATUS_CODES -> {
                fragment.onBlockedPage(webView, response.accountActionUrl ?: response.url)
                return
            }
        }

        // Nothing is applied while another load is pending.
        if (response.documentToken == pageToken && !fragment.loadPending) {
            if (storiesPage != null) {
                fragment.applyLoadResult(storiesPage, true)
            } else {
                // A retry during a running pass stops the run with NO_PROGRESS.
                if (retry && fragment.scrollState.runState == RunState.RUNNING) {
                    fragment.setLoadStatus(StopReason.NO_PROGRESS)
                    return
                }
            }
        }
    }
}
