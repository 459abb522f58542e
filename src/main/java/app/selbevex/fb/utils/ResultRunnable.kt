package app.selbevex.fb.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import app.selbevex.fb.R
import kotlin.jvm.internal.Ref

// Shows the outcome of a video save task and clears its task state.
class ResultRunnable(
    private val context: Context,
    private val payload: Any?,
    private val progressTask: Ref.ObjectRef<Runnable?>,
    private val exportId: Int,
    private val kind: Int,
) : Runnable {
    /**
     * This shows Toasts, so it must run on the main thread. The casts throw if kind and payload do
     * not match.
     */
    override fun run() {
        // 0: success, payload is the Activity or null; otherwise failure, payload is the Exception.
        when (kind) {
            0 -> {
                val activity = payload as Activity?
                // Task state is cleared on both paths, before any message is shown.
                cancelHlsTask(progressTask, exportId, context)
                Toast.makeText(context, R.string.msg_hls_completed, Toast.LENGTH_LONG).show()
                // A review is requested only after a successful save.
                ReviewAndAdGate.requestReviewIfEligible(context, activity)
            }
            else -> {
                val error = payload as Exception
                cancelHlsTask(progressTask, exportId, context)
                Toast.makeText(context, context.getString(R.string.msg_download_failed, error.message), Toast.LENGTH_LONG).show()
            }
        }
    }
}
