/*
 * Sets up a WebView so that a post's own X or Twitter API response can end a fetch early with that
 * post's text and media. When the platform supports both document-start scripts and web message
 * listeners, it registers a listener named XPostFetchBridge and adds a document-start script that
 * forwards matching network messages to it. It then installs the network hook. The caller's shared
 * references receive an installed flag and the script handler. The listener is added before the
 * script, because the script returns early when window.XPostFetchBridge is missing.
 */
package app.drarania

import android.net.Uri
import android.webkit.WebView
import app.network.HookTarget
import app.network.NetworkHookBridge
import app.network.NetworkHookInjector
import app.selbevex.fb.webview.FinishCallback
import app.selbevex.fb.webview.Result
import app.tweet.model.TweetModel
import androidx.webkit.ScriptHandler
import callbacks.CallbackDispatcher
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import kotlin.jvm.internal.Ref

internal class XPostFetchInstaller(
    private val installed: Ref.BooleanRef,
    private val documentScript: Ref.ObjectRef<ScriptHandler?>,
    private val link: String,
) : (WebView, FinishCallback) -> Unit {
    override fun invoke(
        browser: WebView,
        finish: FinishCallback,
    ) {
        // Without either feature nothing is registered, and the installed flag keeps its previous
        // value.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
        ) {
            return
        }

        // The post id is the path segment after "status", so "/user/status/123/photo/1" gives
        // "123". A link with no such segment gives null, and then the bridge never finishes the
        // fetch.
        val statusId = Uri.parse(link).pathSegments.let { segments ->
            segments.indexOf("status").takeIf { it >= 0 }?.let { segments.getOrNull(it + 1) }
        }
        val bridge = NetworkHookBridge { response ->
            // The post's own API answer ends the fetch early with its media.
            val tweet = statusId?.let { XTimelineParser.findTweet(response.jsonArray, it) }
            // A response that does not contain the post, or contains it without media, is ignored
            // so the fetch can go on.
            if (tweet != null && tweet.media.isNotEmpty()) {
                finish(Result(value = TweetModel(tweet.text, tweet.media), finalUrl = link))
            }
        }
        WebViewCompat.addWebMessageListener(
            browser,
            "XPostFetchBridge",
            setOf("https://x.com", "https://twitter.com"),
            CallbackDispatcher(26, bridge),
        )
        installed.element = true
        val scriptHandler =
            WebViewCompat.addDocumentStartJavaScript(
                browser,
                XPostParser.bridgeScript,
                setOf("https://x.com", "https://twitter.com"),
            )
        documentScript.element = scriptHandler
        NetworkHookInjector.install(browser, HookTarget.X)
    }
}
