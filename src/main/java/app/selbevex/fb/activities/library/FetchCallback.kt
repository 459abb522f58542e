package app.selbevex.fb.activities.library

import app.scroll.ProviderFactory
import com.google.android.material.snackbar.Snackbar
import android.app.Activity
import androidx.fragment.app.Fragment
import app.selbevex.fb.R
import app.selbevex.fb.utils.PostResultRunnable
import app.selbevex.fb.webview.PlatformLoginChecker
import app.instagram.auth.InstagramSavedPost
import platforms.Platform
import resolver.ResolveAuthRequired
import resolver.ResolveResult
import resolver.ResolveSuccess
import app.facebook.saved.FacebookSavedPost

/**
 * Handles one media fetch result. Kind 0 expects a FacebookSavedFragment host with a
 * FacebookSavedPost model; any other kind expects a InstagramSavedFragment with an InstagramSavedPost. A mismatch
 * throws ClassCastException.
 */
class FetchCallback(
    private val host: Fragment,
    private val generation: Int,
    private val pageUrl: String?,
    private val model: Any?,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // Any result that is not a ResolveResult throws ClassCastException here.
        val result = value as ResolveResult
        when (kind) {
            0 -> {
                val saved = host as FacebookSavedFragment
                val post = model as FacebookSavedPost
                val loadController = saved.webLoader
                // For this kind the third argument holds the cookies the request was made with.
                val requestCookies = pageUrl
                // Stale results are dropped: the fragment is paused, a newer request has started,
                // or the session changed since the request.
                if (!saved.isResumed || generation != saved.requestId ||
                    !saved.isSessionValid(saved.documentToken, requestCookies)
                ) {
                    return
                }
                saved.updateViews()
                when {
                    // A video post only counts as fetched when at least one item has a video URL
                    result is ResolveSuccess && (!post.isVideo || result.post.mediaModels.any {
                            !it.videoUrl.isNullOrBlank()
                        }) -> {
                        saved.pendingPost = null
                        loadController.clearAttempted()
                        val link = post.url
                        val resolvedPost = result.post
                        val refetch = { _: String -> saved.openPost(post) }
                        val onEmpty = ProviderFactory(1)
                        // If the fragment is detached, nothing opens, yet the pending post and
                        // attempted flag are already cleared.
                        val activity: Activity = saved.activity ?: return
                        activity.runOnUiThread(
                            PostResultRunnable(saved, activity, resolvedPost, link, refetch, { onEmpty.compute() }, 0),
                        )
                    }
                    result is ResolveAuthRequired -> {
                        val authUrl = result.authUrl
                        // Without a URL, the login flow starts at the Facebook login page.
                        loadController.startLogin(
                            authUrl ?: "https://www.facebook.com/login",
                            true,
                        )
                    }
                    else -> {
                        // This also covers a video post whose items have no video URL. The failure
                        // message only shows while a web view exists.
                        saved.pendingPost = null
                        val binding = saved.binding
                        if (binding != null) {
                            val snackbar = Snackbar.make(
                                binding.root,
                                R.string.public_media_fetch_failed,
                                Snackbar.LENGTH_LONG,
                            )
                            snackbar.setAction(R.string.retry) { saved.openPost(post) }
                            snackbar.show()
                        }
                    }
                }
            }
            else -> {
                val browser = host as InstagramSavedFragment
                val feed = model as InstagramSavedPost
                val loadController = browser.loadController
                // Same staleness check as the saved branch; the third argument holds the account
                // cookie the request was made with.
                if (browser.webView == null || !browser.isResumed || generation != browser.generation ||
                    !browser.isSessionValid(browser.documentToken, pageUrl)
                ) {
                    return
                }
                browser.updateViews()
                when {
                    // Video feeds need a video URL, and every feed needs at least the expected item count
                    result is ResolveSuccess && (feed.mediaType != 2 || result.post.mediaModels.any {
                            !it.videoUrl.isNullOrBlank()
                        }) && result.post.mediaModels.size >= feed.mediaCount -> {
                        browser.pendingPost = null
                        loadController.clearAttempted()
                        val link = feed.pageUrl()
                        val resolvedPost = result.post
                        val refetch = { _: String -> browser.openPost(feed) }
                        val onEmpty = ProviderFactory(1)
                        val activity: Activity = browser.activity ?: return
                        activity.runOnUiThread(
                            PostResultRunnable(browser, activity, resolvedPost, link, refetch, { onEmpty.compute() }, 0),
                        )
                    }
                    result is ResolveAuthRequired -> {
                        var authUrl = result.authUrl
                        if (authUrl == null) {
                            authUrl = PlatformLoginChecker.getLoginUrl(Platform.INSTAGRAM)
                        }
                        loadController.startLogin(authUrl, true)
                    }
                    else -> {
                        browser.pendingPost = null
                        // The web view was non-null at the check above, so a null here means it
                        // changed in between, and it throws.
                        val binding = browser.binding
                            ?: throw IllegalArgumentException("Required value was null.")
                        val snackbar = Snackbar.make(
                            binding.root,
                            R.string.public_media_fetch_failed,
                            Snackbar.LENGTH_LONG,
                        )
                        snackbar.setAction(R.string.retry) { browser.openPost(feed) }
                        snackbar.show()
                    }
                }
            }
        }
    }
}
