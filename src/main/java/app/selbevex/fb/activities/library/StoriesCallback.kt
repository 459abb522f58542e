package app.selbevex.fb.activities.library

import app.scroll.ProviderFactory
import com.google.android.material.snackbar.Snackbar
import android.app.Activity
import android.view.View
import app.selbevex.fb.R
import app.selbevex.fb.utils.PostResultRunnable
import app.selbevex.fb.webview.PlatformLoginChecker
import platforms.Platform
import resolver.ResolveAuthRequired
import resolver.ResolveResult
import resolver.ResolveSuccess

/**
 * Handles a stories fetch result for one request generation. Input that is not a ResolveResult
 * throws ClassCastException.
 */
class StoriesCallback(
    private val owner: InstagramStoriesFragment,
    private val generation: Int,
    private val link: String,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val result = p1 as ResolveResult
        val fragment = owner
        val view: View? = fragment.view
        val loadController = fragment.observer
        // A result that arrives after the view is destroyed or while paused is dropped.
        if (view == null || !fragment.isResumed()) {
            return
        }
        val z0 = fragment.requestEpoch
        // A result from an older request is ignored and leaves the refreshing indicator untouched.
        if (generation == z0) {
            fragment.setRefreshing(false)
            when {
                result is ResolveSuccess -> {
                    fragment.pendingStoryUrl = null
                    loadController.clearAttempted()
                    val a1 = result.post
                    val k = fragment::loadStoryUrl
                    val h1 = ProviderFactory(1)
                    val activity: Activity? = fragment.activity
                    // If the fragment is detached, no story opens, although the pending URL was
                    // already cleared.
                    activity?.runOnUiThread(
                        PostResultRunnable(fragment, activity, a1, link, k, { h1.compute() }, 0),
                    )
                }
                result is ResolveAuthRequired -> {
                    val b = result.authUrl
                    val z1 = b ?: PlatformLoginChecker.getLoginUrl(Platform.INSTAGRAM)
                    loadController.startLogin(z1, true)
                }
                else -> {
                    val j = Snackbar.make(
                        fragment.requireView(),
                        R.string.public_media_fetch_failed,
                        Snackbar.LENGTH_LONG,
                    )
                    // The retry action is bound to this link.
                    j.setAction(R.string.retry) { fragment.loadStoryUrl(link) }
                    j.show()
                }
            }
        }
    }
}
