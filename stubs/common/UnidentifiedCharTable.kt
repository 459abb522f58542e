// Stand-in for an unidentified library's shared char table that DelegatingAdapter touches.
package common

object CharTable {
    @JvmField
    val CHARS = CharArray(0)
}
