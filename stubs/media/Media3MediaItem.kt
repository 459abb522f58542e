// Stand-ins for media3's MediaItem and its clipping configuration as the Transformer branch rebuilds them.
package media

import com.google.android.gms.internal.ads.iy

class ClippingSettings(builder: iy) {
    @JvmField
    val startPositionMs: Long = builder.a

    /**
     * Only the start position is kept and copied back; media3's clipping also has an end position
     * and flags.
     */
    fun buildUpon(): iy = iy().also { it.a = startPositionMs }

    fun buildProperties(): Any? = this
}

abstract class MediaEntry {
    abstract val clipping: ClippingSettings
    abstract val config: Config?
    abstract fun buildUpon(): MediaEntryBuilder
}

abstract class MediaEntryBuilder {
    abstract var clipping: Any?
    abstract fun build(): MediaEntry
}

// Image settings of a media item; durationMs is how long an image is shown.
abstract class Config {
    abstract val durationMs: Long
}
