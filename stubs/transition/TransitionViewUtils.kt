// Stand-in for AndroidX transition's ViewUtils API-29 alpha helper (not public in the served library).
package transition

import android.view.View

object AlphaCompat {
    @JvmStatic
    fun setAlpha(view: View, alpha: Float) {
        view.transitionAlpha = alpha
    }

    @JvmStatic
    fun getAlpha(view: View): Float = view.transitionAlpha
}
