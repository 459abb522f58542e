// Stand-ins for okio's internal Buffer segments and Options trie (Buffer.head, Segment, Options.trie are internal in the served okio).
package stream

import java.nio.charset.Charset

abstract class BufferedSource {
    abstract val head: Segment?

    abstract fun getByte(pos: Long): Byte

    abstract fun readString(byteCount: Long, charset: Charset): String

    abstract fun skip(byteCount: Long)
}

class Options(@JvmField val trie: IntArray)

class Segment(@JvmField val data: ByteArray, @JvmField var pos: Int, @JvmField var limit: Int) {
    @JvmField
    var next: Segment? = null
}
