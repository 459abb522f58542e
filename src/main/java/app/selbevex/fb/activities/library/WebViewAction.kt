package app.selbevex.fb.activities.library

import app.selbevex.fb.R
import app.instagram.auth.InstagramSession
import app.instagram.auth.InstagramUrls

/**
 * actionType picks the branch. invoke returns Unit except for type 1, which returns a URL string.
 */
class WebViewAction(val host: BrowserFragment, val actionType: Int) : () -> Any? {

    override fun invoke(): Any? {
        when (actionType) {
            0 -> {
                val webView = host.webView
                if (webView != null) {
                    val cookie = host.sessionCookie
                    // HTML is read only with a session cookie, the host resumed, pageState.z false
                    // and no login pending.
                    if (cookie != null && host.isResumed() && !host.pageState.z && !host.recoveryObserver.hasPendingLogin()) {
                        webView.evaluateJavascript(
                            "document.documentElement.outerHTML",
                            HtmlValueCallback(host, webView, host.currentUrl, cookie, host.isReloading),
                        )
                    }
                }
                return Unit
            }
            1 -> {
                // Fallback order: profile target URL, then the stored username's profile, then the
                // Instagram home page.
                return host.profileTarget?.url()
                    ?: InstagramSession.getStoredUsername(host.requireContext())?.let {
                        InstagramUrls.buildProfileUrl(it)
                    }
                    ?: "https://www.instagram.com/"
            }
            2 -> {
                // Only the first notice records the paused URL and resume flag, so repeated calls
                // don't overwrite them.
                if (!host.actionRequiredShown) {
                    host.actionRequiredShown = true
                    host.pausedUrl = host.pageState.C as String?
                    host.resumeAfterLogin = host.autoLoadEnabled && host.pageState.z
                }
                host.handler.removeCallbacksAndMessages(null)
                // Clearing callbacks and bumping loadGeneration stops work queued for the earlier
                // load.
                host.loadGeneration++
                host.showStatus(R.string.social_account_action_required)
                return Unit
            }
            else -> {
                val storedCookie = InstagramSession.getStoredCookie(host.requireContext())
                // Same account requires a ds user id in the current cookie that equals the stored
                // cookie's one.
                val sameAccount = InstagramSession.getDsUserId(host.sessionCookie ?: "") != null &&
                    InstagramSession.getDsUserId(host.sessionCookie ?: "") == InstagramSession.getDsUserId(storedCookie ?: "")
                host.actionRequiredShown = false
                // An in-place reload happens only for the same account, with reloadLoginUrl set, a
                // view attached and pageState.z. Every other case goes through
                // handleSessionChange.
                if (sameAccount && host.recoveryObserver.reloadLoginUrl && host.webView != null && host.pageState.z) {
                    host.sessionCookie = storedCookie
                    host.nextCursor = null
                    host.resetContent()
                    val profileTarget = host.profileTarget
                    if (profileTarget != null) {
                        host.openProfile(profileTarget)
                    } else if (host.resumeAfterLogin) {
                        host.isLoading = false
                        host.loadSavedMedia()
                    }
                } else {
                    // The paused page is restored only for the same account, with resumeAfterLogin
                    // set and a saved URL. Retries start again from 0.
                    host.restorePending = sameAccount && host.resumeAfterLogin && host.pausedUrl != null
                    host.retryCount = 0
                    host.handleSessionChange(sameAccount)
                }
                return Unit
            }
        }
    }
}
