/*
 * Forwards each bottom-navigation selection to MainActivity.selectNavigationItem and always
 * returns true, so the bar marks the tapped item as selected.
 */
package navigation

import android.view.MenuItem
import app.selbevex.fb.activities.main.MainActivity
import com.google.android.material.navigation.NavigationBarView

/** Bottom navigation: shows the tab of the selected item. */
class MainNavigationListener(@JvmField val activity: MainActivity) : NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        activity.selectNavigationItem(item.itemId)
        return true
    }
}
