package ui.listeners

import androidx.fragment.app.Fragment

/** One bottom-navigation tab: its menu item, fragment tag, title and how to create its fragment. */
class NavItem(
    val itemId: Int,
    val tag: String,
    val titleResId: Int,
    val createFragment: () -> Fragment
)
