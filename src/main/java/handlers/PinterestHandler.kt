/*
 * Resolves a Pinterest link through the web fetcher with PinterestPageState as the evaluator
 * (DownloadAction kind 5). The post comes from the fetch result's value and the fallback error
 * from the page state, both through toResolveResult.
 */
package handlers

import android.app.Activity
import app.download.model.PostModel
import app.pins.media.PinterestPageState
import app.selbevex.fb.activities.download.DownloadAction
import app.selbevex.fb.webview.SocialWebViewFetcher
import platforms.Platform
import resolver.ResolveResult

/** Loads the pin page and reads the pin's media from its relay and initial-state scripts. */
object PinterestHandler : LinkHandler {
    override fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit) {
        // The callback is empty because the fetch's own callback delivers the result.
        val pageState = PinterestPageState(activity, link) {}
        SocialWebViewFetcher.fetch(
            activity,
            Platform.PINTEREST,
            link,
            false,
            // The page is matched against the pin id of the URL it ended on, after pin.it redirects.
            jsEvaluator = DownloadAction(5, pageState)
        ) { result ->
            listener(result.toResolveResult(Platform.PINTEREST, result.value as? PostModel, pageState.lastException))
        }
    }
}
