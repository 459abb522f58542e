/*
 * Resolves a Reddit link without the web fetcher. A RedditMediaLoader is built with a callback
 * that turns its media or its last error into a ResolveResult. A link that carries a post id goes
 * straight to its comments JSON URL. Any other link is first requested through OkHttp, and the
 * reply goes to UiCallbackHandler kind 0 along with the loader.
 */
package handlers

import android.app.Activity
import app.reddit.media.RedditMediaLoader
import app.ui.handlers.UiCallbackHandler
import app.util.CoreUtils
import okhttp3.Request
import resolver.MediaNotFoundException
import resolver.ResolveFailure
import resolver.ResolveResult
import resolver.ResolveSuccess

/** Reads the post's JSON through OkHttp; the loader falls back to the page when that fails. */
object RedditHandler : LinkHandler {
    override fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit) {
        val loader = RedditMediaLoader(activity, link) { api ->
            val finishedLoader = api as RedditMediaLoader
            // An empty post fails with the loader's last error, or with MediaNotFoundException
            // when there is none.
            val post = finishedLoader.media.nonEmpty()
            listener(
                if (post != null) ResolveSuccess(post)
                else ResolveFailure(finishedLoader.lastException ?: MediaNotFoundException())
            )
        }
        if (CoreUtils.extractPostId(link).isNotEmpty()) {
            loader.fetch(CoreUtils.toCommentsJsonUrl(link))
        } else {
            // A share link names no post; following its redirects gives the post's own link.
            val request = Request.Builder().url(link).build()
            RedditMediaLoader.createHttpClient().newCall(request).enqueue(UiCallbackHandler(0, loader))
        }
    }
}
