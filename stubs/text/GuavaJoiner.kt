// Stand-in for Guava's Joiner as the measurement URI builder creates it (the merged kind 2 joins with a separator).
package text

class TokenJoiner(val kind: Int, private val separator: String) {
    /**
     * Writes null parts as text; Guava's Joiner rejects them.
     */
    fun join(parts: Iterable<*>): String = parts.joinToString(separator)
}
