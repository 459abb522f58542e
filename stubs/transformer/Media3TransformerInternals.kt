// Stand-ins for media3 Transformer internals (not served) as the library branches name them: export events and callbacks, the export session, the composition and its edited items.
package transformer

import android.graphics.Bitmap
import com.google.common.collect.ArrayBackedImmutableList
import com.google.common.collect.SizedImmutableList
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
    abstract var sequences: ArrayBackedImmutableList
    abstract fun buildUpon(): EditComposition
    abstract fun build(): EditComposition
}

class ItemSequence(holder: Holder) {
    @JvmField
    val items: SizedImmutableList = (holder.value as com.google.common.collect.ImmutableListBuilder).g()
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
