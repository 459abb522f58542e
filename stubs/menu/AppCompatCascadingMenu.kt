// Stand-ins for AppCompat's CascadingMenuPopup hover internals (package-private in the served AppCompat), as DelegatingAdapter's hover listener uses them.
package menu

import android.os.Handler

interface PendingCallback

interface CallbackResult

abstract class CallbackEntry {
    @JvmField
    var pending: PendingCallback? = null
}

abstract class PopupMenuController {
    @JvmField
    var hoverHandler: Handler? = null

    @JvmField
    val entries = ArrayList<Any?>()
}
