// Stand-ins for kotlinx-serialization-json internals (not on the build's class path): the write modes, the token classes and the shared char-array pool.
package app.json.core

enum class JsonMode { OBJ, LIST, MAP, POLY_OBJ }

object Checker {
    // The token class of a character; 10 is end of input.
    @JvmStatic
    fun tokenClass(ch: Char): Byte = 0
}

object CharBuffers {
    @JvmField
    val pool = Pool()

    // a is the pooled size in chars, b the pooled arrays.
    class Pool {
        @JvmField
        var a: Int = 0

        @JvmField
        val b = ArrayDeque<CharArray>()
    }
}
