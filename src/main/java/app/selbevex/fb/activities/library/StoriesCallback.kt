package app.selbevex.fb.activities.library

import app.scroll.ProviderFactory
import actions.ShowStateCallback
import android.app.Activity
import android.view.View
import app.selbevex.fb.R
import app.selbevex.fb.utils.WebLoadTask
import app.selbevex.fb.webview.PlatformLoginChecker
import platform.Platform
import results.ContentResult
import results.ErrorResult
import results.SuccessResult

/**
 * Handles a stories fetch result for one request generation. Input that is not a SuccessResult
 * throws ClassCastException.
 */
class StoriesCallback(
    private val owner: InstagramStoriesFragment,
    private val generation: Int,
    private val link: String,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val result = p1 as SuccessResult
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
                result is ContentResult -> {
                    fragment.pendingStoryUrl = null
                    loadController.clearAttempted()
                    val a1 = (result as ContentResult).data
                    val k = fragment::openStory
                    val h1 = ProviderFactory(1)
                    val activity: Activity? = fragment.activity
                    // If the fragment is detached, no story opens, although the pending URL was
                    // already cleared.
                    activity?.runOnUiThread(
                        WebLoadTask(fragment, activity, a1, link, k, h1, 0),
                    )
                }
                result is ErrorResult -> {
                    val b = result.message
                    val z1 = b ?: PlatformLoginChecker.buildLoginUrl(Platform.INSTAGRAM)
                    loadController.startLogin(z1, true)
                }
                else -> {
                    val j = ga.j_2.f(
                        fragment.requireView(),
                        R.string.public_media_fetch_failed,
                        0,
                    )
                    // The retry action is bound to this link.
                    j.g(ShowStateCallback(fragment, 5, link))
                    j.h()
                }
            }
        }
    }
}
