/*
 * One polling step: unless done is already set, runs a script in the WebView that extracts the
 * current post's media elements and hands the result to a MediaScriptCallback, which posts this
 * same runnable again until done is set.
 */
package app.reddit.media

import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import app.util.CoreUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class EvaluateScriptRunnable(
    private val done: AtomicBoolean,
    private val fetcher: RedditMediaLoader,
    private val webView: WebView,
    private val streamableRequested: AtomicBoolean,
    private val handler: Handler,
    private val timeout: WebViewTimeout,
    private val pollMedia: Ref.ObjectRef<Runnable?>,
    private val container: ViewGroup
) : Runnable {
    override fun run() {
        if (done.get()) {
            return
        }
        // The post id from fetcher.url goes in through JSONObject.quote, so it becomes a valid JS
        // string literal. The script prefers the id in the page's current path, matches the post
        // by its t3_ id or permalink, returns null while no such post is rendered, and otherwise
        // returns a JSON string of the URL, title, post attributes and each media element's tag,
        // attributes and resolved src.
        val script = """
                        (function(){
                          const originalPostId=${JSONObject.quote(CoreUtils.extractPostId(fetcher.url))};
                          const currentPostId=location.pathname.match(/\/comments\/([A-Za-z0-9]+)/)?.[1]||originalPostId;
                          const posts=Array.from(document.querySelectorAll('shreddit-post'));
                          const post=posts.find(p=>p.getAttribute('id')==='t3_'+currentPostId||p.getAttribute('permalink')?.includes('/comments/'+currentPostId+'/'));
                          if(!post)return null;
                          const attrs=e=>Array.from(e.attributes||[]).reduce((o,a)=>(o[a.name]=a.value,o),{});
                          const media=Array.from(post.querySelectorAll('img,faceplate-img,video,source,shreddit-player,shreddit-gallery-carousel'))
                            .map(e=>({tag:e.tagName,attrs:attrs(e),src:e.currentSrc||e.src||''}));
                          return JSON.stringify({url:location.href,title:document.title,post:attrs(post),media:media});
                        })()
                    """.trimIndent()
        webView.evaluateJavascript(script, MediaScriptCallback(this, streamableRequested, done, handler, fetcher, timeout, pollMedia, container, webView))
    }
}
