// Stand-ins for AppCompat's MenuItemHoverListener and an unidentified action interface, as DelegatingAdapter implements them.
package widget

import android.view.MenuItem
import menu.CallbackResult
import menu.PendingCallback

interface MenuHandler {
    fun scheduleCallback(tracker: PendingCallback, callback: CallbackResult)

    fun cancelPending(tracker: PendingCallback, callback: MenuItem)
}

interface ActionHandler
