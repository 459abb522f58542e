// Stand-ins for AppCompat's ThemeUtils state sets, ResourceManagerInternal tint filters and its drawable lookup (package-private in the served AppCompat).
package widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.ThemeUtils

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

    @JvmStatic
    fun getThemeAttrColor(context: Context, attr: Int): Int = ThemeUtils.getThemeAttrColor(context, attr)

    @JvmStatic
    fun getDisabledThemeAttrColor(context: Context, attr: Int): Int = ThemeUtils.getDisabledThemeAttrColor(context, attr)

    @JvmStatic
    fun getThemeAttrColorStateList(context: Context, attr: Int): ColorStateList? = ThemeUtils.getThemeAttrColorStateList(context, attr)
}

object TintFilters {
    @JvmField
    val DEFAULT_MODE: PorterDuff.Mode = PorterDuff.Mode.SRC_IN

    @JvmStatic
    fun createColorFilter(color: Int, mode: PorterDuff.Mode): PorterDuffColorFilter = PorterDuffColorFilter(color, mode)
}

abstract class DrawableLookup {
    abstract fun getDrawable(context: Context, resId: Int): Drawable?
}
