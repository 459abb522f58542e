// Stand-ins for Material's BottomSheetDialog edge-to-edge internals (private in the served library).
package sheet

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat

abstract class SheetDialog {
    abstract var edgeToEdgeCallback: EdgeToEdgeCallback?
    abstract val behavior: Behavior
    abstract val container: View
    abstract val window: Window?

    abstract class Behavior {
        abstract val W: MutableList<Any?>
    }
}

class EdgeToEdgeCallback(val container: View, val insets: WindowInsetsCompat) {
    fun setWindow(window: Window?) {
    }
}
