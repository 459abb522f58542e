// Stand-in for AppCompat's ToolbarActionBar as the menu branch uses it (its window callback is private in the served library).
package actionbar

import android.view.Window

abstract class ToolbarActionBar {
    abstract val windowCallback: Window.Callback
}
