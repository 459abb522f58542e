// Stand-in for Material NavigationBarView's private selected-item listener, which the handler's navigation branch reads as C.
package app.ui.handlers

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

/**
 * This is always null, whatever listener was set on the view.
 */
internal val BottomNavigationView.C: NavigationBarView.OnItemSelectedListener?
    get() = null
