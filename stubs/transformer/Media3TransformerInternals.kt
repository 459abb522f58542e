// Stand-ins for media3 Transformer internals (not served) as the library branches name them: export events and callbacks, the export session, the composition and its edited items.
package transformer

import android.graphics.Bitmap
import com.google.common.collect.n0_2
import com.google.common.collect.p1_2
import holder.Holder
import media.MediaEntry
import names.NamePair

abstract class ExportEvent

interface BitmapConsumer {
    fun accept(bitmap: Bitmap)
}

abstract class ExportCallback {
    abstract val jobHolder: Holder
    abstract val encoderNames: NamePair
}

abstract class ExportSession {
    abstract var state: Int

    companion object {
        @JvmField
        val intervalUs: Long = 0L
    }
}

abstract class EditComposition {
    abstract var sequences: n0_2
    abstract fun buildUpon(): EditComposition
    abstract fun build(): EditComposition
}

class ItemSequence(holder: Holder) {
    @JvmField
    val items: p1_2 = (holder.value as com.google.common.collect.j0).g()
}

class EditedItem(
    @JvmField val mediaItem: MediaEntry,
    @JvmField val removeAudio: Boolean,
    @JvmField val removeVideo: Boolean,
    @JvmField val durationUs: Long,
    @JvmField val frameRate: Int,
    @JvmField val effects: Any?,
) {
    fun buildUpon(): EditedItemBuilder =
        EditedItemBuilder(mediaItem, removeAudio, removeVideo, durationUs, frameRate, effects)
}

class EditedItemBuilder(
    @JvmField var mediaItem: MediaEntry,
    @JvmField var removeAudio: Boolean,
    @JvmField var removeVideo: Boolean,
    @JvmField var durationUs: Long,
    @JvmField var frameRate: Int,
    @JvmField var effects: Any?,
)
