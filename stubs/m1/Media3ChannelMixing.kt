// Stand-in for media3's ChannelMixingMatrix as the library branch reads it: its coefficient array is private in the served library.
package m1

abstract class h {
    abstract val a: Int
    abstract val b: Int
    abstract val c: FloatArray
}
