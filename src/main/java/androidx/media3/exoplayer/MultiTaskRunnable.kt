/*
 * Runs one of nine unrelated jobs, picked by taskId: values 0 through 7 each have their own
 * branch, and every other value runs the emoji-loading branch. Each branch casts target, argument
 * and extraArgument to the types it needs. Whoever builds the object must therefore pair taskId
 * with matching values, or run throws ClassCastException. Branches share no state; each touches
 * only the objects handed in, such as an analytics queue tracker, a library fragment, an exporter,
 * an activity window or an emoji config. Branch 3 makes blocking network calls on whichever thread
 * calls run.
 */
package androidx.media3.exoplayer

import analytics.AnalyticsCollector
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.metrics.EditingEndedEvent
import android.media.metrics.MediaItemInfo
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import app.selbevex.fb.R
import app.selbevex.fb.activities.library.InstagramSavedFragment
import app.selbevex.fb.activities.library.XTimelineFragment
import app.selbevex.fb.activities.login.ExportEndedEvent
import app.selbevex.fb.utils.DownloadUtils
import app.selbevex.fb.webview.WebViewUserAgent
import emojiconfig.DefaultConfigFactory
import emojiinit.EmojiLoaderTask
import app.network.NetworkHookModel
import okhttp3.Request
import imageload.BitmapLoadTask
import kotlin.jvm.internal.Ref
import mediacore.ImageFrameInfo
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import metadata.FontMetadataLoader
import metadata.LoadCallback
import metadata.MetadataLoader
import net.HttpClients
import progress.ProgressHolder
import app.reddit.media.EvaluateScriptRunnable
import app.reddit.media.RedditMediaLoader
import app.reddit.media.WebViewTimeout
import app.crashreport.ReportingComponent
import support.AnimationInfo
import support.Closeables
import support.TransitionHost
import transform.BitmapInput
import transform.EditingEventCompat
import transform.EditingMetricsCollector
import transform.ExportError
import transform.ExportSession
import transform.Exporter
import transform.FallbackRequest
import app.util.CoreUtils
import app.scroll.MultiWebViewClient
import app.drarania.LibraryType
import app.drarania.XTimelineRequest
import java.util.Objects
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All three inputs are typed Any? and nothing is checked at construction, so a wrong combination
 * only fails when run casts it.
 */
class o0_2(
    val target: Any?,
    val argument: Any?,
    val extraArgument: Any?,
    val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val owner = target as PeriodQueue
                val mediaPeriodOrder = argument as com.google.common.collect.ImmutableListBuilder
                val currentMediaPeriodId = extraArgument as MediaPeriodId?

                val listeners = owner.j as AnalyticsCollector
                val mediaPeriodIds = mediaPeriodOrder.g()
                val collector = listeners.queueTracker
                val eventTime = listeners.player!!
                collector!!.dependencySet = com.google.common.collect.ArrayBackedImmutableList.m(mediaPeriodIds)

                // Only a non-empty order sets providerSet to the first id and container to the
                // current id, which must then be non-null; an empty order leaves both fields
                // unchanged.
                if (mediaPeriodIds.isNotEmpty()) {
                    collector.providerSet = mediaPeriodIds[0] as MediaPeriodId
                    collector.container = currentMediaPeriodId!!
                }

                // pendingRef is looked up only while it is null; once a match is stored, later
                // runs keep it even when the id list changes.
                if (collector.pendingRef == null) {
                    collector.pendingRef = ReportingComponent.findMatchingPeriod(
                        eventTime,
                        collector.dependencySet as com.google.common.collect.ArrayBackedImmutableList?,
                        collector.providerSet as MediaPeriodId?,
                        collector.packageName as androidx.media3.common.Timeline.Period?
                    )
                }

                // Timelines update last, after the id fields above are set; the player must be a
                // PlayerImpl for this cast to succeed.
                val timeline = (eventTime as PlayerImpl).L()
                collector.updateTimelines(timeline)
            }
            1 -> {
                val fragment = target as InstagramSavedFragment
                val hit = argument as NetworkHookModel
                val url = extraArgument as String

                // Login starts only when the hook's document token is still valid for the
                // fragment's account; otherwise the hit is dropped with no feedback.
                if (fragment.isSessionValid(hit.documentToken, fragment.accountId)) {
                    fragment.loadController.startLogin(url, true)
                }
            }
            2 -> {
                val fragment = target as XTimelineFragment
                val hit = argument as NetworkHookModel
                val request = extraArgument as XTimelineRequest

                // The error appears only when all three hold: the session token is valid, the
                // request kind matches the fragment's tab, and the request cursor equals the one
                // the fragment would send next.
                if (fragment.isSessionValid(hit.documentToken) && request.kind == if (fragment.isBookmarks()) LibraryType.BOOKMARKS else LibraryType.LIKES) {
                    val pagination = fragment.paginationState
                    // Before the first page loads, the expected cursor is null, so with loaded
                    // false a request whose cursor is null shows the error, while one carrying any
                    // cursor does not.
                    val currentCursor = if (pagination.loaded) pagination.nextCursor else null
                    if (request.cursor == currentCursor) {
                        fragment.showError(R.string.x_likes_rate_limited, false)
                    }
                }
            }
            3 -> {
                // videoUrl may hold several candidate URLs, one per line, tried in order.
                val videoUrl = target as String
                val headers = argument as Map<String, String>
                val context = extraArgument as Context?

                val clientBuilder = HttpClients.client.value.newBuilder()
                // The 8-second call timeout bounds each whole probe, on a new client derived from
                // the shared one without altering it.
                clientBuilder.callTimeout(8L, TimeUnit.SECONDS)
                val httpClient = clientBuilder.build()
                // Probe each candidate with a single-byte request and keep the first that succeeds
                val downloadUrl = videoUrl.lines()
                    .firstOrNull { candidate -> runCatching {
                        // A malformed candidate makes url throw, and any timeout or I/O error from
                        // execute is caught by runCatching, so that candidate counts as failed and
                        // the search moves on.
                        val request = Request.Builder().apply {
                            url(candidate)
                            // Caller headers are added first; header replaces any same-named
                            // value, so a Range entry in headers is overridden by the probe's own.
                            headers.forEach { (name, value) -> header(name, value) }
                            header("Range", "bytes=0-0")
                            method("GET", null)
                        }.build()
                        // execute blocks the calling thread; use closes the response, and
                        // isSuccessful accepts any 2xx, so both a 206 partial reply and a full 200
                        // pass.
                        httpClient.newCall(request).execute().use { response -> response.isSuccessful }
                    }.getOrDefault(false) }

                if (downloadUrl != null) {
                    DownloadUtils.downloadMedia(context!!, downloadUrl, headers, "mp4")
                } else {
                    Log.w("DownloadUtils", "No direct Reddit MP4 variant is available")
                    // The failure toast goes through DownloadUtils.mainHandler rather than the
                    // current thread, and a null context skips it.
                    DownloadUtils.mainHandler.post { context?.let { Toast.makeText(it, R.string.download_failed, Toast.LENGTH_LONG).show() } }
                }
            }
            4 -> {
                val owner = target as TransitionHost
                val child = argument as View
                val animationInfo = extraArgument as AnimationInfo

                // endViewTransition lets the container finally detach a child it had kept attached
                // for its exit animation; d on the animation info runs only after that.
                owner.container.endViewTransition(child)
                animationInfo.d()
            }
            5 -> {
                val loadTask = target as BitmapLoadTask
                val result = argument as Bitmap
                val callback = extraArgument as ImageFrameInfo

                (loadTask.consumer as BitmapInput).queueBitmap(result, callback)
            }
            6 -> {
                val session = target as ExportSession
                val slideTimingList = argument as com.google.common.collect.ImmutableListBuilder
                val mediaItemData = extraArgument as ExportError

                val listeners = session.listenerHolder
                val slideTimings = slideTimingList.g()
                val focusedMd = session.encoderInfo
                // Either encoder name may be null; each is copied onto the result builder only
                // when present, so an earlier value survives a null.
                val oesTransformation = focusedMd.primaryName as String?
                val outputResolutionInformation = focusedMd.secondaryName as String?
                val primaryProcessor = listeners.target as Exporter
                val primaryListeners = primaryProcessor.resultBuilder

                // Error code 7003, with the exporter in any state from 1 to 6, leads to a restart
                // instead of a failure report; any other state, including 0, falls through to
                // reporting.
                if (mediaItemData.errorCode == 7003) {
                    val state = primaryProcessor.state
                    if (state == 5 || state == 6 || state == 1 || state == 2 || state == 3 || state == 4) {
                        primaryProcessor.activeInput = null
                        primaryProcessor.activeTask = null
                        primaryListeners.m()
                        primaryListeners.m = 6
                        primaryProcessor.state = 0
                        // The restart needs a stored lastComposition, and requireNonNull below
                        // throws before startInternal runs if outputTarget is null.
                        val finishedInputStream = primaryProcessor.lastComposition!!
                        val exportResult = FallbackRequest(
                            Objects.requireNonNull(primaryProcessor.outputTarget),
                            primaryProcessor.settings,
                            primaryProcessor.outputPath,
                            0,
                            null,
                            false
                        )
                        // The fallback run clears the active input and task, reuses the same
                        // composition, settings and output path, and starts at position 0.
                        // Returning skips every reporting step, so listeners get no ended event
                        // for the abandoned attempt.
                        primaryProcessor.startInternal(finishedInputStream, exportResult, primaryProcessor.outputPath, 0L)
                        return
                    }
                }

                val finalOperationInformationList = primaryListeners.o as com.google.common.collect.ImmutableListBuilder
                finalOperationInformationList.d(slideTimings)
                if (oesTransformation != null) {
                    primaryListeners.b = oesTransformation
                }
                if (outputResolutionInformation != null) {
                    primaryListeners.e = outputResolutionInformation
                }
                primaryListeners.q = mediaItemData

                // cancel(false) stops future polls without interrupting one already running,
                // shutdownNow stops the executor, and clearing the field keeps a later path from
                // cancelling it again.
                primaryProcessor.progressPoller?.let { rampUp ->
                    val rampUpTask = rampUp.future as ScheduledFuture<*>
                    rampUpTask.cancel(false)
                    val executor = rampUp.executor as ScheduledExecutorService
                    executor.shutdownNow()
                    primaryProcessor.progressPoller = null
                }

                // The same built result feeds both the listener event and the metrics below.
                val composition = primaryListeners.k()
                primaryProcessor.listeners.c(-1, ExportEndedEvent(primaryProcessor, composition, mediaItemData))
                primaryProcessor.listeners.b()

                // Metrics are sent only on API 35 (VANILLA_ICE_CREAM) or newer, where
                // EditingEndedEvent exists, and only when metrics are enabled.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM && primaryProcessor.metricsEnabled) {
                    val progressHolder = ProgressHolder(11)
                    // Progress counts only when getProgress returns 2; any other result leaves -1,
                    // which skips setFinalProgressPercent. For example, a return of 2 with
                    // progress 40 reports 40.0.
                    val progressValue = if (primaryProcessor.getProgress(progressHolder) == 2) {
                        progressHolder.progress
                    } else {
                        -1
                    }

                    val metricsCollector = primaryProcessor.metricsCollector!!
                    val reporter = metricsCollector.reporter

                    // Elapsed time is now minus createdAtMs: created at 10,000 ms and failing at
                    // 12,500 ms gives 2,500 ms.
                    val currentTimeMillis = android.os.SystemClock.elapsedRealtime()
                    var builder =
                        EditingEndedEvent.Builder(EditingEndedEvent.FINAL_STATE_ERROR)
                            .setTimeSinceCreatedMillis(
                                currentTimeMillis - metricsCollector.createdAtMs
                            )
                    val exporterName = metricsCollector.exporterName
                    if (exporterName != null) {
                        builder.setExporterName(exporterName)
                    }
                    // An error code absent from ERROR_CODES is reported with the fallback value 1.
                    builder =
                        builder.setErrorCode(
                            EditingMetricsCollector.ERROR_CODES.get(mediaItemData.errorCode, 1)
                        )
                    if (progressValue != -1) {
                        builder.setFinalProgressPercent(progressValue.toFloat())
                    }

                    for (mediaItemInfo in EditingMetricsCollector.mediaItemInfos(composition.processedInputs)) {
                        builder.addInputMediaItemInfo(mediaItemInfo as MediaItemInfo)
                    }
                    EditingEventCompat.setTransformationInfo(
                        builder,
                        EditingMetricsCollector.transformationInfo(composition)
                    )

                    val editingEndedEvent = builder.build()
                    // The reported flag keeps the event from being sent twice for one reporter;
                    // with no session, the event is dropped and the flag stays false.
                    if (!reporter.reported) {
                        val editingSession = reporter.session
                        if (editingSession != null) {
                            editingSession.reportEditingEndedEvent(editingEndedEvent)
                            reporter.reported = true
                        }
                    }
                    // A failure while closing is only logged, so the state reset that follows
                    // still happens.
                    try {
                        Closeables.close(reporter)
                    } catch (e: Exception) {
                        androidx.media3.common.util.Log.w(
                            "EditingMetricsCollector",
                            "error while closing the metrics reporter",
                            e
                        )
                    }
                }
                // Both the metrics and non-metrics paths end here with state 0 and no active task.
                primaryProcessor.state = 0
                primaryProcessor.activeTask = null
            }
            7 -> {
                val activity = target as Activity
                val loader = argument as RedditMediaLoader
                val error = extraArgument as Exception

                // Without a ViewGroup decor view, or when the activity is finishing or destroyed,
                // no WebView is created and the else branch hands the original error back at once.
                val rootView = activity.window?.decorView as? ViewGroup
                if (rootView != null && !activity.isFinishing && !activity.isDestroyed) {
                    val webView = WebView(activity).apply {
                        WebViewUserAgent.applySettingsWithDefaults(this, 6)
                        webChromeClient = WebChromeClient()
                    }
                    // These flags and the handler are shared by the timeout, the script runnable
                    // and the web client, which all see the same instances.
                    val hasResult = AtomicBoolean(false)
                    val pageReady = AtomicBoolean(false)
                    val isCleanedUp = AtomicBoolean(false)
                    val handler = Handler(Looper.getMainLooper())
                    // The reference starts empty because the timeout needs it before the script
                    // runnable exists, while that runnable in turn needs the timeout; filling it
                    // afterwards breaks the cycle.
                    val jsRunnableRef = Ref.ObjectRef<Runnable?>()

                    val timeoutRunnable = WebViewTimeout(
                        hasResult,
                        handler,
                        jsRunnableRef,
                        rootView,
                        webView,
                        loader,
                        error
                    )

                    jsRunnableRef.element = EvaluateScriptRunnable(
                        hasResult,
                        loader,
                        webView,
                        isCleanedUp,
                        handler,
                        timeoutRunnable,
                        jsRunnableRef,
                        rootView
                    )

                    // The client is set before loadUrl so it receives events from this load; it
                    // gets pageReady and the same runnable reference.
                    webView.webViewClient = MultiWebViewClient(pageReady, 5, jsRunnableRef)

                    // A 1x1 layout keeps the WebView attached to the window while taking almost no
                    // space.
                    rootView.addView(webView, FrameLayout.LayoutParams(1, 1))

                    // The 30,000 ms timeout is scheduled on the main looper before loading begins.
                    handler.postDelayed(timeoutRunnable, 30000L)

                    webView.loadUrl(loader.url)
                } else {
                    loader.lastException = error
                    loader.deliverResult()
                }
            }
            else -> {
                val emojiCompat = target as EmojiLoaderTask
                val initCallback = argument as CoreUtils
                val executor = extraArgument as ThreadPoolExecutor

                try {
                    // A null config becomes a RuntimeException, so it takes the same catch path as
                    // any other failure.
                    val config = DefaultConfigFactory.create(emojiCompat.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")

                    val loaderCompat = config.loader as FontMetadataLoader
                    synchronized(loaderCompat.lock) { loaderCompat.executor = executor }

                    (config.loader as MetadataLoader).load(LoadCallback(initCallback, executor))
                } catch (t: Throwable) {
                    // Any Throwable, including a failed cast of config.loader, is reported to the
                    // callback before the executor is shut down.
                    initCallback.onError(t)
                    executor.shutdown()
                }
            }
        }
    }
}
