package app.selbevex.fb.activities.library

import actions.ActionCallback
import app.scroll.ProviderFactory
import actions.ShowStateCallback
import android.app.Activity
import androidx.fragment.app.Fragment
import app.selbevex.fb.R
import app.selbevex.fb.utils.WebLoadTask
import app.selbevex.fb.webview.PlatformLoginChecker
import app.instagram.auth.FeedEvent
import platform.Platform
import results.ContentResult
import results.ErrorResult
import results.SuccessResult
import app.facebook.saved.SavedPost

/**
 * Handles one media fetch result. Kind 0 expects a FacebookSavedFragment host with a SavedPost
 * model; any other kind expects a BrowserFragment with a FeedEvent. A mismatch throws
 * ClassCastException.
 */
class FetchCallback(
    private val host: Fragment,
    private val generation: Int,
    private val pageUrl: String,
    private val model: Any?,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // Any result that is not a SuccessResult throws ClassCastException here.
        val result = p1 as SuccessResult
        when (kind) {
            0 -> {
                val saved = host as FacebookSavedFragment
                val post = model as SavedPost
                val loadController = saved.webLoader
                val currentUrl = pageUrl
                // Stale results are dropped: the fragment is paused, a newer request has started,
                // or the session no longer fits the page URL.
                if (!saved.isResumed || generation != saved.requestId ||
                    !saved.isSessionValid(saved.cookies, currentUrl)
                ) {
                    return
                }
                saved.updateViews()
                when {
                    // A video post only counts as fetched when at least one item has a video URL
                    result is ContentResult && (!post.hasVideo || result.data.mediaModels.any {
                            !it.videoUrl.isNullOrBlank()
                        }) -> {
                        saved.pendingPost = null
                        loadController.clearAttempted()
                        val e = post.url
                        val a2 = result.data
                        val l = ActionCallback(saved, 2, post)
                        val h1 = ProviderFactory(1)
                        // If the fragment is detached, nothing opens, yet the pending post and
                        // attempted flag are already cleared.
                        val activity: Activity = saved.activity ?: return
                        activity.runOnUiThread(
                            WebLoadTask(saved, activity, a2, e, l, h1, 0),
                        )
                    }
                    result is ErrorResult -> {
                        var b1 = result.message
                        // Without a message, the login flow starts at the Facebook login page.
                        loadController.startLogin(
                            b1 ?: "https://www.facebook.com/login",
                            true,
                        )
                    }
                    else -> {
                        // This also covers a video post whose items have no video URL. The failure
                        // message only shows while a web view exists.
                        saved.pendingPost = null
                        val t01 = saved.webView
                        if (t01 != null) {
                            val j = ga.j_2.f(
                                t01.root,
                                R.string.public_media_fetch_failed,
                                0,
                            )
                            j.g(ShowStateCallback(saved, 2, post))
                            j.h()
                        }
                    }
                }
            }
            else -> {
                val browser = host as BrowserFragment
                val feed = model as FeedEvent
                val webView = browser.webView
                val loadController = browser.socialObserver
                // Same staleness check as the saved branch, plus the result must be for the target
                // that is still pending.
                if (webView == null || !browser.isResumed || generation != browser.requestEpoch ||
                    pageUrl != browser.pendingTarget
                ) {
                    return
                }
                browser.clearLoginState()
                when {
                    // Video feeds need a video URL, and every feed needs at least the expected item count
                    result is ContentResult && (feed.kind != 2 || result.data.mediaModels.any {
                            !it.videoUrl.isNullOrBlank()
                        }) && result.data.mediaModels.size >= feed.limit -> {
                        val n = result
                        browser.pendingModel = null
                        loadController.clearAttempted()
                        val s1 = feed.link()
                        val a2 = n.data
                        val l = ActionCallback(browser, 3, feed)
                        val h1 = ProviderFactory(1)
                        val activity: Activity = browser.activity ?: return
                        activity.runOnUiThread(
                            WebLoadTask(browser, activity, a2, s1, l, h1, 0),
                        )
                    }
                    result is ErrorResult -> {
                        var b1 = result.message
                        if (b1 == null) {
                            b1 = PlatformLoginChecker.buildLoginUrl(Platform.INSTAGRAM)
                        }
                        loadController.startLogin(b1, true)
                    }
                    else -> {
                        browser.pendingModel = null
                        // The web view was non-null at the check above, so a null here means it
                        // changed in between, and it throws.
                        val t02 = browser.webView
                            ?: throw IllegalArgumentException("Required value was null.")
                        val j = ga.j_2.f(
                            t02.root,
                            R.string.public_media_fetch_failed,
                            0,
                        )
                        j.g(ShowStateCallback(browser, 4, feed))
                        j.h()
                    }
                }
            }
        }
    }
}
