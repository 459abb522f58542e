/*
 * Resolves a Threads link by loading its page through SocialWebViewFetcher and parsing media from
 * each HTML snapshot handed back. A parse gives a post, or a redirect that the completion callback
 * passes to InstagramHandler with the same listener, or it records its error and gives null.
 */
package handlers

import android.app.Activity
import app.download.model.PostModel
import app.media.MediaUtils
import app.selbevex.fb.webview.SocialWebViewFetcher
import exceptions.RedirectException
import platforms.Platform
import resolver.ResolveResult

/**
 * Loads the post page and reads its media. A text post that only links an Instagram post is
 * resolved as that Instagram post.
 */
object ThreadsHandler : LinkHandler {
    override fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit) {
        // The parser's last complaint, reported when no read of the page gave media.
        var parseError: Exception? = null
        SocialWebViewFetcher.fetch(
            activity,
            Platform.THREADS,
            link,
            false,
            jsEvaluator = { _, html ->
                try {
                    PostModel(ArrayList(MediaUtils.parseMediaFromHtml(html, emptyMap<String, String>())))
                } catch (e: RedirectException) {
                    // The exception itself becomes the read's value, so the completion callback
                    // can tell it apart from a post by its type.
                    e
                } catch (e: Exception) {
                    parseError = e
                    null
                }
            }
        ) { result ->
            val redirect = result.value as? RedirectException
            if (redirect != null) {
                // The Instagram handler's result goes straight to the caller's listener, and this
                // branch reports nothing else.
                InstagramHandler.handle(activity, redirect.url, listener)
            } else {
                listener(result.toResolveResult(Platform.THREADS, result.value as? PostModel, parseError))
            }
        }
    }
}
