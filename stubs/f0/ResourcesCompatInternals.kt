// Stand-ins for AndroidX core's ResourcesCompat color-state-list cache internals (not public in the served library).
package f0

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.util.TypedValue
import java.util.WeakHashMap

/**
 * Unlike the AndroidX key, which compares resources and theme by value, this stub key matches only
 * the same instance.
 */
class ColorStateListCacheKey(@JvmField val a: Resources, @JvmField val b: Resources.Theme?)

class ColorStateListCacheEntry(@JvmField val a: ColorStateList, @JvmField val b: Configuration, theme: Resources.Theme?) {
    @JvmField
    val c: Int = theme?.hashCode() ?: 0
}

object ResourcesCompat {
    @JvmField
    val a: ThreadLocal<TypedValue?> = ThreadLocal()

    @JvmField
    val b: WeakHashMap<ColorStateListCacheKey, Any?> = WeakHashMap()

    @JvmField
    val c: Any = Any()
}
