// Stand-ins for ViewPager2's accessibility internals (package-private in the served library), as DelegatingAdapter names them.
package access

interface ScrollListener {
    fun scrollToPrevious(view: android.view.View): Boolean
}

class ListenerAdapter(val owner: Any?)

class ViewHolder
