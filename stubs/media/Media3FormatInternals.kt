// Stand-ins for media3 Format, its builder and video-graph types as the Transformer/effect branches build them.
package media

import android.content.Context
import androidx.media3.common.ColorInfo
import androidx.media3.common.DebugViewProvider

class FormatBuilder {
    @JvmField
    var height: Int = -1

    @JvmField
    var width: Int = -1

    @JvmField
    var sampleMimeType: String? = null

    @JvmField
    var colorInfo: ColorInfo? = null
}

class Format(builder: FormatBuilder) {
    private val height = builder.height
    private val width = builder.width
    private val sampleMimeType = builder.sampleMimeType
    private val colorInfo = builder.colorInfo

    /**
     * Only height, width, sample MIME type and color info survive here; media3's Format carries
     * every field.
     */
    fun buildUpon(): FormatBuilder = FormatBuilder().also {
        it.height = height
        it.width = width
        it.sampleMimeType = sampleMimeType
        it.colorInfo = colorInfo
    }
}

abstract class AudioOptions

interface VideoGraph

interface VideoGraphFactory {
    fun create(
        context: Context,
        outputColorInfo: ColorInfo,
        debugViewProvider: DebugViewProvider,
        listener: transform.VideoGraphListener,
        enabled: Boolean,
    ): VideoGraph
}
