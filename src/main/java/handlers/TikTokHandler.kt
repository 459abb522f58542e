/*
 * Resolves a TikTok link by building a TikTokExtractor for it and loading the extractor's video
 * URL in desktop mode. The fetch accepts a page only once its HTML holds the rehydration data or
 * an image-post marker. TikTokCallback instances wrap the extractor for WebView setup and for
 * completion. The extractor's own callback then turns its final state into a ResolveResult through
 * toResult.
 */
package handlers

import android.app.Activity
import app.download.model.MediaModel
import app.download.model.PostModel
import app.selbevex.fb.webview.SocialWebViewFetcher
import media.tiktok.TikTokCallback
import media.tiktok.TikTokExtractor
import platforms.Platform
import resolver.ResolveFailure
import resolver.ResolveResult
import resolver.ResolveSuccess
import resolver.MediaNotFoundException

/** Loads the desktop page and reads the post from its rehydration data. */
object TikTokHandler : LinkHandler {
    override fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit) {
        // TikTokCallback(extractor, 1) parses the page and then calls this with the extractor.
        val extractor = TikTokExtractor(activity, link) { api ->
            listener(toResult(api as TikTokExtractor))
        }
        SocialWebViewFetcher.fetch(
            activity,
            Platform.TIKTOK,
            extractor.toVideoUrl(),
            // The desktop page carries the post data.
            true,
            onWebViewReady = TikTokCallback(extractor, 0),
            // The page counts as read once it carries the post data; before that it is read again.
            jsEvaluator = { _, html ->
                html.takeIf { it.contains("__UNIVERSAL_DATA_FOR_REHYDRATION__") || it.contains("\"imagePost\"") }
            },
            onComplete = TikTokCallback(extractor, 1)
        )
    }

    /**
     * An error recorded by the extractor wins over any media it gathered. Otherwise every item
     * gets the same Referer header, plus a Cookie header when cookies were captured. When
     * nonEmpty() gives null, the result is a MediaNotFoundException failure.
     */
    fun toResult(extractor: TikTokExtractor): ResolveResult {
        extractor.lastException?.let { return ResolveFailure(it) }
        // The media URLs only load with the page's cookies.
        val headers = buildMap {
            put("Referer", "https://www.tiktok.com/")
            extractor.cookies?.let { put("Cookie", it) }
        }
        val items = extractor.mediaItems.map { MediaModel(imageUrl = it.imageUrl, videoUrl = it.videoUrl, requestHeaders = headers) }
        val post = PostModel(ArrayList(items)).nonEmpty() ?: return ResolveFailure(MediaNotFoundException())
        return ResolveSuccess(post)
    }
}
