// Stand-in for Glide's ByteBufferUtil internals: the shared temp-buffer reference (private in the served Glide).
package buffers

import java.util.concurrent.atomic.AtomicReference

object ByteBufferUtils {
    @JvmField
    val bufferRef = AtomicReference<ByteArray>()
}
