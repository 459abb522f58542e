/*
 * Resolves an X link through SocialWebViewFetcher, with XPostFetchInstaller attached when the
 * WebView is created and DownloadAction evaluating page reads with an XPostParser. The completion
 * callback accepts either a ready PostModel or a TweetModel, which toPost converts, and passes the
 * parser's last exception along with it.
 */
package handlers

import android.app.Activity
import app.download.model.MediaModel
import app.download.model.PostModel
import app.drarania.XPostFetchInstaller
import app.drarania.XPostParser
import app.selbevex.fb.activities.download.DownloadAction
import app.selbevex.fb.webview.SocialWebViewFetcher
import app.tweet.model.TweetModel
import kotlin.jvm.internal.Ref
import platforms.Platform
import resolver.ResolveResult

/**
 * Loads the post page with the network hook installed, so the post's API response can end the
 * fetch early; otherwise the media are read from the page's hydration data.
 */
object XHandler : LinkHandler {
    override fun handle(activity: Activity, link: String, listener: (ResolveResult) -> Unit) {
        val parser = XPostParser(link, activity) {}
        SocialWebViewFetcher.fetch(
            activity,
            Platform.X,
            link,
            false,
            // The document-start script goes with the WebView when the fetch ends.
            onCreated = XPostFetchInstaller(Ref.BooleanRef(), Ref.ObjectRef(), link),
            jsEvaluator = DownloadAction(6, parser)
        ) { result ->
            listener(result.toResolveResult(Platform.X, result.value as? PostModel ?: toPost(result.value as? TweetModel), parser.lastException))
        }
    }

    /**
     * Builds one MediaModel per tweet media entry, in order, carrying only the image and video
     * URLs. A null tweet gives null, so the fetch result then carries no post.
     */
    fun toPost(tweet: TweetModel?): PostModel? {
        tweet ?: return null
        // A photo keeps only its image; a video or GIF pairs the poster with the video.
        val items = tweet.mediaModels.map { MediaModel(imageUrl = it.imageUrl, videoUrl = it.videoUrl) }
        return PostModel(ArrayList(items))
    }
}
