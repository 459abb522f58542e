package app.selbevex.fb.activities.library

import app.selbevex.fb.R
import app.instagram.auth.InstagramSession
import app.instagram.auth.InstagramUrls

/**
 * actionType picks the branch. invoke returns Unit except for type 1, which returns a URL string.
 */
class WebViewAction(val host: InstagramSavedFragment, val actionType: Int) : () -> Any? {

    override fun invoke(): Any? {
        when (actionType) {
            0 -> {
                val webView = host.webView
                if (webView != null) {
                    val cookie = host.accountId
                    // HTML is read only with a session cookie, the host resumed, no page loaded yet
                    // and no login pending.
                    if (cookie != null && host.isResumed && !host.pageState.loaded && !host.loadController.hasPendingLogin()) {
                        webView.evaluateJavascript(
                            "document.documentElement.outerHTML",
                            HtmlValueCallback(host, webView, webView.url, cookie, host.awaitingRefresh),
                        )
                    }
                }
                return Unit
            }
            1 -> {
                // Fallback order: the stored username's profile, then the Instagram home page.
                return InstagramSession.getStoredUsername(host.requireContext())?.let {
                        InstagramUrls.buildProfileUrl(it)
                    }
                    ?: "https://www.instagram.com/"
            }
            2 -> {
                host.handler.removeCallbacksAndMessages(null)
                // Clearing callbacks and bumping the generation stops work queued for the earlier
                // load.
                host.generation++
                host.showError(R.string.social_account_action_required)
                return Unit
            }
            else -> {
                val storedCookie = InstagramSession.getStoredCookie(host.requireContext())
                // Same account requires a ds user id in the current cookie that equals the stored
                // cookie's one.
                val sameAccount = InstagramSession.getDsUserId(host.accountId ?: "") != null &&
                    InstagramSession.getDsUserId(host.accountId ?: "") == InstagramSession.getDsUserId(storedCookie ?: "")
                // The same account keeps its loaded posts and only restarts paging; another
                // account starts over. Retries start again from 0.
                host.retryCount = 0
                host.startSession(sameAccount)
                return Unit
            }
        }
    }
}
