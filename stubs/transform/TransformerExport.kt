// Stand-ins for media3 Transformer's export internals (Transformer is not served): the export session, its TransformerInternal, the error, the fallback request, the finished composition and the editing-metrics helpers, as MultiTaskRunnable kind 6 handles an export error.
package transform

import android.media.metrics.EditingEndedEvent
import android.media.metrics.EditingSession
import android.util.SparseIntArray
import com.google.android.gms.internal.ads.x8_2

abstract class ExportSession {
    abstract val listenerHolder: ListenerHolder
    abstract val encoderInfo: EncoderInfo

    abstract class ListenerHolder {
        abstract val target: Any?
    }

    abstract class EncoderInfo {
        abstract val primaryName: Any?
        abstract val secondaryName: Any?
    }
}

abstract class ExportError {
    abstract val errorCode: Int
}

class FallbackRequest(val outputTarget: Any?, val settings: Any?, val outputPath: String?, val kind: Int, val extra: Any?, val flag: Boolean)

// What an ended export was made from, as the ended event and the metrics read it.
abstract class ExportedComposition {
    abstract val processedInputs: Any?
}

abstract class Exporter {
    abstract val resultBuilder: x8_2
    abstract var state: Int
    abstract var activeInput: Any?
    abstract var activeTask: Any?
    abstract val lastComposition: Any?
    abstract val outputTarget: Any?
    abstract val settings: Any?
    abstract val outputPath: String?
    abstract var progressPoller: ProgressPoller?
    abstract val listeners: Listeners
    abstract val metricsEnabled: Boolean
    abstract val metricsCollector: EditingMetricsCollector?

    abstract fun startInternal(composition: Any, request: FallbackRequest, outputPath: String?, startTimeUs: Long)

    abstract fun getProgress(holder: progress.ProgressHolder): Int

    abstract class ProgressPoller {
        abstract val future: Any?
        abstract val executor: Any?
    }

    // ListenerSet: c() queues an event, b() flushes.
    abstract class Listeners {
        abstract fun c(eventFlag: Int, event: Any?)
        abstract fun b()
    }
}

abstract class EditingMetricsCollector {
    abstract val reporter: Reporter
    abstract val createdAtMs: Long
    abstract val exporterName: String?

    abstract class Reporter : java.io.Closeable {
        abstract var reported: Boolean
        abstract val session: EditingSession?
    }

    companion object {
        @JvmField
        val ERROR_CODES = SparseIntArray()

        @JvmStatic
        fun mediaItemInfos(processedInputs: Any?): List<Any?> = emptyList()

        @JvmStatic
        fun transformationInfo(composition: ExportedComposition): Any? = null
    }
}

object EditingEventCompat {
    @JvmStatic
    fun setTransformationInfo(builder: EditingEndedEvent.Builder, info: Any?) {
    }
}
