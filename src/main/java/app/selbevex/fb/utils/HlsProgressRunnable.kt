/*
 * Reports HLS export progress. A poller per export copies Transformer progress into
 * DownloadUtils.hlsProgressMap and refreshes the snackbar every 500 ms, and cancelHlsTask stops
 * it. The map entry acts as the flag both sides share: cancelHlsTask removes it, and even a pass
 * that is already queued then stops at its check.
 */
package app.selbevex.fb.utils

import android.content.Context
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import kotlin.jvm.internal.Ref

/**
 * Polls one HLS export's progress on the main thread and refreshes the shared snackbar. It reposts
 * itself until the export's entry leaves DownloadUtils.hlsProgressMap.
 */
class HlsProgressRunnable(
    private val exportId: Int,
    private val transformer: Transformer,
    private val progressHolder: ProgressHolder,
    private val context: Context,
) : Runnable {

    override fun run() {
        // A finished or failed export has already dropped its entry; putting it back would keep
        // the snackbar up.
        if (!DownloadUtils.hlsProgressMap.containsKey(exportId)) return
        // Null stands for progress not yet available, which keeps the export in the map while its
        // figure is unknown.
        DownloadUtils.hlsProgressMap[exportId] =
            if (transformer.getProgress(progressHolder) == Transformer.PROGRESS_STATE_AVAILABLE) progressHolder.progress else null
        DownloadUtils.updateHlsProgress(context)
        DownloadUtils.mainHandler.postDelayed(this, POLL_INTERVAL_MS)
    }

    private companion object {
        const val POLL_INTERVAL_MS = 500L
    }
}

/**
 * Ends an export's progress reporting: stops its poller, drops its entry and refreshes the
 * snackbar, which goes away with the last export. Main thread only.
 */
fun cancelHlsTask(progressTask: Ref.ObjectRef<Runnable?>, exportId: Int, context: Context) {
    progressTask.element?.let { DownloadUtils.mainHandler.removeCallbacks(it) }
    DownloadUtils.hlsProgressMap.remove(exportId)
    DownloadUtils.updateHlsProgress(context)
}
