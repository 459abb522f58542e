// Stand-ins for Glide's VideoDecoder internals (MediaInitializer for extractor and retriever, ByteBufferMediaDataSource; private in the served Glide).
package video

import android.media.MediaDataSource
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import java.nio.ByteBuffer

interface ExtractorSourceSetter {
    fun setExtractorSource(mediaExtractor: MediaExtractor, obj: Any?)
}

interface RetrieverSourceSetter {
    fun setRetrieverSource(mediaMetadataRetriever: MediaMetadataRetriever, obj: Any?)
}

class ByteBufferMediaSource(private val buffer: ByteBuffer) : MediaDataSource() {
    override fun readAt(position: Long, bytes: ByteArray, offset: Int, size: Int): Int {
        if (position >= buffer.limit()) return -1
        buffer.position(position.toInt())
        val count = minOf(size, buffer.remaining())
        buffer.get(bytes, offset, count)
        return count
    }

    override fun getSize(): Long = buffer.limit().toLong()

    override fun close() {
    }
}
