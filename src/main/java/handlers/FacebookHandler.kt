/*
 * Resolves a Facebook link by loading it in the web fetcher with a SavedPostFetcher as the page
 * evaluator (DownloadAction kind 2). When the fetch ends, the post the fetcher stored and its last
 * error are turned into a ResolveResult.
 */
package handlers

import android.app.Activity
import app.facebook.saved.SavedPostFetcher
import app.selbevex.fb.activities.download.DownloadAction
import app.selbevex.fb.webview.SocialWebViewFetcher
import platforms.Platform
import resolver.ResolveResult

/** Loads the post page and reads its media from the page's JSON scripts. */
object FacebookHandler : LinkHandler {
    override fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit) {
        // The result comes back through the fetch, not the parser's callback.
        val fetcher = SavedPostFetcher(activity, link) {}
        SocialWebViewFetcher.fetch(
            activity,
            Platform.FACEBOOK,
            link,
            false,
            jsEvaluator = DownloadAction(2, fetcher)
        ) { result ->
            listener(result.toResolveResult(Platform.FACEBOOK, fetcher.result, fetcher.lastException))
        }
    }
}
