// Stand-in for AndroidX core's ColorUtils as the library branches use it; its scratch array is private in the served library.
package g0

object ColorUtils {
    @JvmField
    val a: ThreadLocal<DoubleArray> = ThreadLocal()
}
