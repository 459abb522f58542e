// Stand-in for AndroidX core's ColorUtils as the library branches use it; its scratch array is private in the served library.
package g0

import androidx.core.graphics.ColorUtils

object a_2 {
    @JvmField
    val a: ThreadLocal<DoubleArray> = ThreadLocal()

    @JvmStatic
    fun b(foreground: Int, background: Int): Int = ColorUtils.compositeColors(foreground, background)

    @JvmStatic
    fun d(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)
}
