// Stand-in for the accessibility view command (ViewPager2 page action / Material swipe-dismiss action) the merged handler implements.
package accessibility

import android.view.View

interface ViewCommand {
    fun onTouch(view: View): Boolean
}
