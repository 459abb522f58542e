/*
 * Declares the per-platform resolve contract and two helpers the handlers share to turn a page
 * fetch into Home's ResolveResult.
 */
package handlers

import android.app.Activity
import app.download.model.PostModel
import app.selbevex.fb.webview.Result
import platforms.Platform
import resolver.MediaNotFoundException
import resolver.ResolveAuthRequired
import resolver.ResolveFailure
import resolver.ResolveResult
import resolver.ResolveSuccess

/** Resolves one platform's post links to their media. */
interface LinkHandler {
    /**
     * Starts resolving [link] and answers through [listener] once, from any thread. May be called
     * off the main thread.
     */
    fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit)
}

/** A post with at least one item, else null. */
internal fun PostModel?.nonEmpty(): PostModel? = this?.takeIf { it.mediaModels.isNotEmpty() }

/**
 * Turns a page fetch's outcome into Home's result: the parsed post, else the login or checkpoint
 * page the platform sent us to, else the fetch's error or the parser's last one.
 */
internal fun Result.toResolveResult(platform: Platform, post: PostModel?, parserError: Exception?): ResolveResult {
    // Success needs at least one item, so a post with an empty list counts as no post.
    val found = post.nonEmpty()
    // The order decides: a fetch with both an actionUrl and an error gives ResolveAuthRequired,
    // and one with neither and no parser error gives MediaNotFoundException.
    return when {
        found != null -> ResolveSuccess(found)
        actionUrl != null -> ResolveAuthRequired(platform, actionUrl)
        else -> ResolveFailure(error ?: parserError ?: MediaNotFoundException())
    }
}
