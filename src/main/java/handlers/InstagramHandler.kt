/*
 * Resolves an Instagram link through the web fetcher with a MediaParser as the evaluator
 * (DownloadAction kind 4). The post comes from the fetch result's value, and only the parser's
 * last error is read from the parser.
 */
package handlers

import android.app.Activity
import app.download.model.PostModel
import app.instagram.auth.MediaParser
import app.selbevex.fb.activities.download.DownloadAction
import app.selbevex.fb.webview.SocialWebViewFetcher
import platforms.Platform
import resolver.ResolveResult

/** Loads the post page and reads the post's media from its embedded JSON. */
object InstagramHandler : LinkHandler {
    override fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit) {
        val parser = MediaParser(activity, link) {}
        SocialWebViewFetcher.fetch(
            activity,
            Platform.INSTAGRAM,
            link,
            false,
            jsEvaluator = DownloadAction(4, parser)
        ) { result ->
            listener(result.toResolveResult(Platform.INSTAGRAM, result.value as? PostModel, parser.lastException))
        }
    }
}
