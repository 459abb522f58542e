/*
 * Holds the two main-thread steps of a page fetch in one Runnable, told apart by kind. DELIVER,
 * set only by the first constructor, ends the fetch with a result; any other kind from the second
 * constructor acts as the timeout. Both steps share the fetch's completed flag and web view holder
 * by reference, so whichever runs first wins and the other returns. The timeout does not deliver
 * on its own: it builds a TimeoutException result and passes it to SocialWebViewFetcher.postResult
 * with the same shared references.
 */
package app.selbevex.fb.utils

import android.os.Handler
import android.webkit.WebView
import app.selbevex.fb.webview.Result
import app.selbevex.fb.webview.SocialWebViewFetcher
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Ref
import platforms.Platform

/**
 * Main-thread steps of a page fetch, picked by the constructor: delivering a fetch's result
 * (once), and the fetch timeout (kind 1).
 */
class WebLoadTask : Runnable {
    private val kind: Int
    private var handler: Handler? = null
    private var result: Result? = null
    private var completed: Ref.BooleanRef? = null
    private var webViewHolder: Ref.ObjectRef<Any?>? = null
    private var onComplete: ((Result) -> Unit)? = null
    private var onCleanup: ((Result) -> Unit)? = null
    private var site: Platform? = null

    constructor(
        handler: Handler,
        result: Result,
        completed: Ref.BooleanRef,
        webViewHolder: Ref.ObjectRef<Any?>,
        onComplete: (Result) -> Unit,
        onCleanup: ((Result) -> Unit)?
    ) {
        this.kind = DELIVER
        this.handler = handler
        this.result = result
        this.completed = completed
        this.webViewHolder = webViewHolder
        this.onComplete = onComplete
        this.onCleanup = onCleanup
    }

    constructor(
        completed: Ref.BooleanRef,
        site: Platform,
        handler: Handler,
        webViewHolder: Ref.ObjectRef<Any?>,
        onComplete: (Result) -> Unit,
        onCleanup: ((Result) -> Unit)?,
        kind: Int
    ) {
        this.kind = kind
        this.completed = completed
        this.site = site
        this.handler = handler
        this.webViewHolder = webViewHolder
        this.onComplete = onComplete
        this.onCleanup = onCleanup
    }

    override fun run() {
        when (kind) {
            DELIVER -> {
                val done = completed!!
                // Only the first outcome of a fetch is delivered.
                if (done.element) return
                // The flag is set before any teardown or callback, so a timeout or a second result
                // that runs after this returns at its check.
                done.element = true
                val webView = webViewHolder!!.element as? WebView
                // The holder is emptied before the view is destroyed, so nothing can reach the
                // destroyed view through it.
                webViewHolder!!.element = null
                webView?.stopLoading()
                webView?.destroy()
                val outcome = result!!
                // onCleanup gets the outcome before onComplete does.
                onCleanup?.invoke(outcome)
                onComplete!!.invoke(outcome)
            }
            else -> {
                if (completed!!.element) return
                SocialWebViewFetcher.postResult(
                    handler!!,
                    Result(error = TimeoutException("${site!!.name} page load timed out")),
                    completed!!,
                    webViewHolder!!,
                    onComplete!!,
                    onCleanup
                )
            }
        }
    }

    private companion object {
        /**
         * -1 keeps the delivery step apart from the kinds passed to the second constructor.
         */
        const val DELIVER = -1
    }
}
