/*
 * Applies the result of fetching one story link to the stories fragment. A result is dropped when
 * the view is gone, the fragment is not resumed, or its generation differs from the fragment's
 * requestEpoch, so only the newest request updates the screen. Success clears the pending story
 * and posts a PostResultRunnable to the UI thread; an auth result starts the login flow; any other
 * result shows a snackbar whose retry fetches the same link again.
 */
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
    private val fragment: InstagramStoriesFragment,
    private val generation: Int,
    private val link: String,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val result = value as ResolveResult
        val view: View? = fragment.view
        val loadController = fragment.observer
        if (view == null || !fragment.isResumed) {
            return
        }
        val currentEpoch = fragment.requestEpoch
        if (generation == currentEpoch) {
            // Refreshing stops only for the current request; older results leave the indicator
            // alone.
            fragment.setRefreshing(false)
            when {
                result is ResolveSuccess -> {
                    fragment.pendingStoryUrl = null
                    loadController.clearAttempted()
                    val resolvedPost = result.post
                    // The result runnable receives loadStoryUrl so it can fetch the story again.
                    val refetch = fragment::loadStoryUrl
                    val onEmpty = ProviderFactory(1)
                    val activity: Activity? = fragment.activity
                    // With no attached activity the success result is discarded without a message.
                    activity?.runOnUiThread(
                        PostResultRunnable(fragment, activity, resolvedPost, link, refetch, { onEmpty.compute() }, 0),
                    )
                }
                result is ResolveAuthRequired -> {
                    val authUrl = result.authUrl
                    // When the result carries no URL, login starts from the platform's Instagram
                    // login URL.
                    val loginUrl = authUrl ?: PlatformLoginChecker.getLoginUrl(Platform.INSTAGRAM)
                    loadController.startLogin(loginUrl, true)
                }
                else -> {
                    val snackbar = Snackbar.make(
                        fragment.requireView(),
                        R.string.public_media_fetch_failed,
                        Snackbar.LENGTH_LONG,
                    )
                    snackbar.setAction(R.string.retry) { fragment.loadStoryUrl(link) }
                    snackbar.show()
                }
            }
        }
    }
}
