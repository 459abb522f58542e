/*
 * Applies system bar insets to the main activity: the toolbar is padded by the status bar height
 * and grown by the same amount, and the listened view takes the left and right insets.
 */
package ui.listeners

import android.util.TypedValue
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.selbevex.fb.activities.main.MainActivity
import com.google.android.material.appbar.MaterialToolbar

class ToolbarInsetsListener(private val activity: MainActivity) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat =
        windowInsets.also {
            // The same insets object is returned, so nothing is consumed here.
            val insets = it.getInsets(WindowInsetsCompat.Type.systemBars())
            val statusBarHeight = insets.top
            (activity.binding.seven as MaterialToolbar).apply {
                setPadding(0, statusBarHeight, 0, 0)
                // The height is the status bar plus the theme's actionBarSize, for example 24 px +
                // 56 px = 80 px. If the attribute does not resolve, only the status bar height is
                // used.
                layoutParams.height = statusBarHeight + TypedValue()
                    .let { value ->
                        if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
                            TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics)
                        else 0
                    }
            }

            view.setPadding(insets.left, 0, insets.right, 0)
        }
}
