/*
 * Drives MainActivity under Robolectric through its four bottom-navigation tabs. After each
 * selection it idles the main looper, because fragment transactions and menu updates are posted
 * there. For each tab it checks every tagged fragment's hidden flag and lifecycle state, the
 * action bar, the platform bar and the help action. It then follows the help action into
 * HelpActivity and checks that screen's layout. Finally it recreates the activity to confirm that
 * the chosen tab survives.
 */
package app.selbevex.fb.activities.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.Lifecycle
import app.selbevex.fb.R
import app.selbevex.fb.activities.help.HelpActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each entry holds the menu item id, the fragment tag the activity uses, and the string
     * resource expected as the action-bar title.
     */
    private val tabs = listOf(
        Triple(R.id.navigation_home, "home", R.string.home),
        Triple(R.id.navigation_fb, "library", R.string.library),
        Triple(R.id.navigation_download, "download", R.string.download),
        Triple(R.id.navigation_settings, "settings", R.string.settings),
    )

    @Test
    fun bottomNavigationShowsOneTabAndKeepsItAcrossRecreation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        val menu = activity.findViewById<MaterialToolbar>(R.id.toolbar).menu
        for ((itemId, tag, title) in tabs) {
            nav.selectedItemId = itemId
            shadowOf(Looper.getMainLooper()).idle()
            for ((_, otherTag, _) in tabs) {
                val fragment = activity.supportFragmentManager.findFragmentByTag(otherTag)!!
                // The tag is the failure message; the selected fragment must be shown and every
                // other one hidden.
                assertEquals(otherTag, otherTag != tag, fragment.isHidden)
                // Hidden tabs are expected to stay STARTED rather than stop, while the shown one
                // is RESUMED.
                val state = if (otherTag == tag) Lifecycle.State.RESUMED else Lifecycle.State.STARTED
                assertEquals(otherTag, state, fragment.lifecycle.currentState)
            }
            // Library shows its platform bar in place of the title.
            val bar = activity.supportActionBar!!
            // Masking displayOptions with DISPLAY_SHOW_TITLE gives 0 only when the title flag is
            // cleared.
            if (tag == "library") assertEquals(0, bar.displayOptions and ActionBar.DISPLAY_SHOW_TITLE)
            else assertEquals(activity.getString(title), bar.title)
            val platformBar = activity.findViewById<View>(R.id.library_platform_container).visibility
            assertEquals(if (tag == "library") View.VISIBLE else View.GONE, platformBar)
            assertEquals(tag == "home", menu.findItem(R.id.action_help).isVisible)
        }

        nav.selectedItemId = R.id.navigation_home
        shadowOf(Looper.getMainLooper()).idle()
        // Runs the item's action as if it were tapped; the shadow records the started intent
        // instead of opening the screen.
        menu.performIdentifierAction(R.id.action_help, 0)
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(HelpActivity::class.java.name, help.component!!.className)
        // Help shows the how-to under its toolbar.
        val helpScreen = Robolectric.buildActivity(HelpActivity::class.java, help).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val helpText = helpScreen.findViewById<TextView>(R.id.help_text)
        assertEquals(View.VISIBLE to activity.getString(R.string.how_to_use), helpText.visibility to helpText.text.toString())
        val toolbarBottom = helpScreen.findViewById<View>(R.id.help_toolbar).bottom
        // A positive toolbar bottom proves a layout pass ran, so the second check really places
        // the text below the toolbar.
        assertEquals(true, toolbarBottom > 0 && helpText.top >= toolbarBottom)

        nav.selectedItemId = R.id.navigation_download
        // The download tab is chosen just before recreation, so the selection has to survive
        // through saved state.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        activity = controller.get()
        assertEquals(R.id.navigation_download, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertEquals(false, activity.supportFragmentManager.findFragmentByTag("download")!!.isHidden)
        assertEquals(true, activity.supportFragmentManager.findFragmentByTag("home")!!.isHidden)
    }
}
