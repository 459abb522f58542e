/*
 * Helpers over a segmented BufferedSource. readLine consumes a line whose '\n' sits at a known
 * offset. select walks an Options trie byte by byte across the ring of segments to find which
 * option prefixes the buffered data. It returns that option's index, else the last shorter match
 * or -1; with selectTruncated it returns -2 when the data ends mid-path.
 */
package io.buffer

import java.io.EOFException
import stream.BufferedSource
import stream.Options
import stream.Segment

object BufferUtils {

    @JvmField
    val HEX_DIGITS = "0123456789abcdef".toByteArray()

    @JvmStatic
    @Throws(EOFException::class)
    fun readLine(newline: Long, source: BufferedSource): String {
        // newline is the offset of '\n', and a preceding '\r' is dropped too: for "ab\r\n",
        // newline is 3, so it reads "ab" and skips 2 bytes.
        if (newline > 0 && source.getByte(newline - 1) == '\r'.code.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = source.readString(newline - 1, Charsets.UTF_8)
            source.skip(2)
            return result
        } else {
            // Read everything until '\n', then skip the '\n'.
            val result = source.readString(newline, Charsets.UTF_8)
            source.skip(1) // Skip the '\n'.
            return result
        }
    }

    @JvmStatic
    fun select(source: BufferedSource, options: Options, selectTruncated: Boolean): Int {
        // An empty buffer has no head segment, so nothing can match.
        val s = source.head ?: return if (selectTruncated) -2 else -1
        var data = s.data
        var pos = s.pos
        var limit = s.limit

        val trie = options.trie
        var pathIndex = 0
        var last = -1
        var nextStep: Segment? = s
        navigate@ while (true) {
            // Each trie node opens with a pair: a negative count for a scan run or a positive
            // count for a select list, then the option index ending at this node, or -1.
            val scanOrSelect = trie[pathIndex++]
            val possiblePathIndex = trie[pathIndex++]
            if (possiblePathIndex != -1) last = possiblePathIndex
            // Data ran out exactly at a node boundary, and last already records any option ending
            // here.
            if (nextStep == null) break
            var selectedOffset = 0
            if (scanOrSelect < 0) {
                // Scan: every byte of the run must match in order.
                val possiblePathLimit = pathIndex + (scanOrSelect * -1)
                while (true) {
                    val byte = data[pos++].toInt() and 0xff
                    if (byte != trie[pathIndex++]) return last // No hope of finding a match.
                    val scanComplete = pathIndex == possiblePathLimit
                    if (pos == limit) {
                        nextStep = nextStep!!.next!!
                        pos = nextStep.pos
                        data = nextStep.data
                        limit = nextStep.limit
                        // Segments form a ring, so coming back to the head means the buffer is
                        // exhausted.
                        if (nextStep === s) {
                            if (!scanComplete) break@navigate // Source ended before the run did.
                            nextStep = null
                        }
                    }
                    if (scanComplete) {
                        selectedOffset = trie[pathIndex]
                        break
                    }
                }
            } else {
                // Select: match one byte against the available choices.
                val byte = data[pos++].toInt() and 0xff
                val stop = pathIndex + scanOrSelect
                while (true) {
                    if (pathIndex == stop) return last // No hope of finding a match.
                    if (byte == trie[pathIndex]) {
                        // Next-node slots sit scanOrSelect entries after the choice bytes, one per
                        // choice.
                        selectedOffset = trie[pathIndex + scanOrSelect]
                        if (pos == limit) {
                            nextStep = nextStep!!.next!!
                            pos = nextStep.pos
                            data = nextStep.data
                            limit = nextStep.limit
                            if (nextStep === s) nextStep = null
                        }
                        break
                    }
                    pathIndex++
                }
            }
            // A non-negative slot is a final option index, and a negative one is the negated
            // position of the next trie node.
            if (selectedOffset >= 0) return selectedOffset
            pathIndex = -selectedOffset
        }
        return if (selectTruncated) -2 else last
    }
}
