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
    val script: NetworkHookModel,
    val pending: StoriesPage?,
    val retry: Boolean,
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        // The cast accepts only a String or null; any other type throws.
        val result = value as String?
        // Ignore results from a replaced WebView or an outdated load
        if (fragment.webView !== webView || fragment.view == null || generation != fragment.loadGeneration) return

        val page = FacebookLoginChecker.unquoteJsonString(result)
        when {
            // A matching page counts as blocked if the hook saw an account-action URL, a login
            // path or a blocking status, and nothing else runs afterwards.
            script.documentToken == page && script.accountActionUrl != null || script.documentToken == page && FacebookLoginChecker.isLoginPath(
                script.url
            ) || script.documentToken == page && script.status in FbFragment.BLOCKED_STATUS_CODES -> {
                fragment.onBlockedPage(webView, script.accountActionUrl ?: script.url)
                return
            }
        }

        // Nothing is applied while another load is pending.
        if (script.documentToken == page && !fragment.loadPending) {
            if (pending != null) {
                fragment.applyLoadResult(pending, true)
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
