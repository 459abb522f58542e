// Stand-ins for AndroidX core's ResourcesCompat color-state-list cache internals (not public in the served library).
package f0

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.util.TypedValue
import java.util.WeakHashMap

class l_2(@JvmField val a: Resources, @JvmField val b: Resources.Theme?)

class k_2(@JvmField val a: ColorStateList, @JvmField val b: Configuration, theme: Resources.Theme?) {
    @JvmField
    val c: Int = theme?.hashCode() ?: 0
}

object n_2 {
    @JvmField
    val a: ThreadLocal<TypedValue?> = ThreadLocal()

    @JvmField
    val b: WeakHashMap<l_2, Any?> = WeakHashMap()

    @JvmField
    val c: Any = Any()
}
