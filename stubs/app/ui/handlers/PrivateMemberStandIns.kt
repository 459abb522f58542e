// Stand-ins for private AppCompat and Material members that the handler's library branches read under their obfuscated names.
package app.ui.handlers

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.behavior.SwipeDismissBehavior
import java.util.concurrent.CopyOnWriteArrayList

// ActionMenuView's menu-item click listener and menu-builder callback.
internal val ActionMenuView.b0: Any?
    get() = null

/**
 * This gives null whatever the menu view holds, and j0 below does the same.
 */
internal val ActionMenuView.T: MenuBuilder.Callback?
    get() = null

// Toolbar's menu-host helper (its provider list is A) and its menu-item click listener.
internal val Toolbar.h0_3: MenuProviders
    get() = MenuProviders()

/**
 * Each read makes a new empty helper, so nothing added to A lasts.
 */
internal class MenuProviders {
    val A: Any? = CopyOnWriteArrayList<Any?>()
}

internal val Toolbar.j0: Any?
    get() = null

// SwipeDismissBehavior's swipe direction.
internal val SwipeDismissBehavior<*>.e: Int
    get() = 0
