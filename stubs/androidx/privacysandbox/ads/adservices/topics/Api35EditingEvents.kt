// Stand-ins for the optimizer's outlined API 35 calls on EditingEndedEvent.Builder (new Builder, final progress, exporter name, progress, input item), as MultiTaskRunnable kind 6 builds the ended event.
package androidx.privacysandbox.ads.adservices.topics

import android.media.metrics.EditingEndedEvent
import android.media.metrics.MediaItemInfo

object d_2 {
    @JvmStatic
    fun c(finalState: Int): EditingEndedEvent.Builder = EditingEndedEvent.Builder(finalState)

    @JvmStatic
    fun d(builder: EditingEndedEvent.Builder): EditingEndedEvent.Builder = builder

    @JvmStatic
    fun r(builder: EditingEndedEvent.Builder, exporterName: String) {
        builder.setExporterName(exporterName)
    }

    @JvmStatic
    fun p(builder: EditingEndedEvent.Builder, progress: Int) {
        builder.setFinalProgressPercent(progress.toFloat())
    }

    @JvmStatic
    fun q(builder: EditingEndedEvent.Builder, mediaItemInfo: MediaItemInfo) {
        builder.addInputMediaItemInfo(mediaItemInfo)
    }
}
