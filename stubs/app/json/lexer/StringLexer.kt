// Stand-in for kotlinx-serialization-json's StringJsonLexer (not on the build's class path), as JsonCodec.deserialize reads it.
package app.json.lexer

class StringLexer(@JvmField val source: Any) {
    @JvmField
    var currentPosition: Int = 0

    /**
     * This throws a plain IllegalArgumentException, not the library's JsonDecodingException.
     */
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
