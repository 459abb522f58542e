// Stand-ins for RecyclerView's LayoutManager and LayoutParams internals (width and decor insets are package-private in the served library) and ViewBoundsCheck.Callback.
package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

abstract class LayoutManager {
    @JvmField
    var width: Int = 0

    abstract fun getPaddingLeft(): Int

    abstract fun getPaddingRight(): Int

    abstract fun getChildAt(index: Int): View?
}

abstract class LayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    @JvmField
    val insets = Rect()
}

interface TouchCallback {
    fun getChildAt(index: Int): View?

    fun getItemCount(): Int

    fun getChildCount(): Int

    fun getDecoratedLeft(view: View): Int

    fun getDecoratedRight(view: View): Int
}
