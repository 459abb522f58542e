// Stand-ins for AppCompat's ThemeUtils state sets, ResourceManagerInternal tint filters and its drawable lookup (package-private in the served AppCompat).
package widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

object ThemeColors {
    @JvmField
    val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)

    @JvmField
    val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)

    @JvmField
    val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)

    @JvmField
    val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

    @JvmField
    val EMPTY_STATE_SET = IntArray(0)
}

object TintFilters {
    @JvmField
    val DEFAULT_MODE: PorterDuff.Mode = PorterDuff.Mode.SRC_IN

    /**
     * Makes a new filter on each call, unlike AppCompat, which reuses cached filters per color and
     * mode.
     */
    @JvmStatic
    fun createColorFilter(color: Int, mode: PorterDuff.Mode): PorterDuffColorFilter = PorterDuffColorFilter(color, mode)
}

abstract class DrawableLookup {
    abstract fun getDrawable(context: Context, resId: Int): Drawable?
}
