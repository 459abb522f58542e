/*
 * Starts one WebView-based fetch of a social platform page and carries every outcome back. fetch
 * checks the URL and creates the Ref boxes that all tasks of this fetch share and mutate. It then
 * posts a WebViewLoader to the main looper. Later stages report through postResult, which passes
 * results to WebLoadTask together with completed and webViewHolder.
 */
package app.selbevex.fb.webview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import app.selbevex.fb.utils.WebLoadTask
import app.core.MultiTypeHandler
import platforms.Platform
import kotlin.jvm.internal.Ref
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SocialWebViewFetcher {
    /**
     * Shared by all fetches; JsonResultTask runs here, off the main thread.
     */
    val executor: ExecutorService = Executors.newCachedThreadPool()

    fun fetch(
        context: Context,
        site: Platform,
        url: String,
        desktopMode: Boolean,
        onStart: (() -> Unit)? = null,
        onCreated: ((WebView, FinishCallback) -> Unit)? = null,
        onWebViewReady: ((WebView) -> Unit)? = null,
        onCleanup: ((Result) -> Unit)? = null,
        jsEvaluator: (String, String) -> Any?,
        timeoutMs: Long = 15000L,
        onComplete: (Result) -> Unit
    ) {
        val handler = Handler(Looper.getMainLooper())
        // The URL is trimmed once here, and the trimmed form is both loaded and later used as
        // fallbackUrl.
        val startUrl = url.trim()
        // The url has to belong to the requested platform
        if (MultiTypeHandler.resolveSocialPlatform(startUrl) != site) {
            // A mismatched platform gets no WebView; onComplete goes to MultiKindRunnable on the
            // main looper instead.
            handler.post(androidx.activity.MultiKindRunnable(onComplete, 5, site))
            return
        }
        val appContext = context.applicationContext
        // Fresh boxes are made on each call, so two fetches never share completed, session or
        // attempt state.
        val completed = Ref.BooleanRef()
        val webViewHolder = Ref.ObjectRef<Any?>()
        val evaluated = Ref.BooleanRef()
        val sessionCounter = Ref.IntRef()
        val attempts = Ref.IntRef()
        val finish: (Result) -> Unit = { result -> postResult(handler, result, completed, webViewHolder, onComplete, onCleanup) }
        // finishGuard is handed to onCreated so outside code can end the fetch through the same
        // postResult path.
        val finishGuard = FinishCallback(finish)
        handler.post(WebViewLoader(completed, onStart, appContext, webViewHolder, desktopMode, onCreated, finishGuard, handler, timeoutMs, startUrl, site, onComplete, onCleanup, sessionCounter, attempts, evaluated, onWebViewReady, jsEvaluator))
    }

    fun postResult(
        handler: Handler,
        result: Result,
        completed: Ref.BooleanRef,
        webViewHolder: Ref.ObjectRef<Any?>,
        onComplete: (Result) -> Unit,
        onCleanup: ((Result) -> Unit)?
    ) {
        // Results are not delivered directly here; they are queued on the handler as a
        // WebLoadTask.
        handler.post(WebLoadTask(handler, result, completed, webViewHolder, onComplete, onCleanup))
    }
}
