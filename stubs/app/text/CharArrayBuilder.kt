// Stand-in for kotlinx-serialization-json's JsonToStringWriter (not on the build's class path): a char array that JsonCodec.serialize writes into.
package app.text

class CharArrayBuilder(val fill: Char, val kind: Int) {
    @JvmField
    var array: CharArray = CharArray(0)

    private var size = 0

    /**
     * Nothing goes back to the pool here, unlike the library's writer.
     */
    fun release() {
    }

    override fun toString(): String = String(array, 0, size)
}
