/*
 * Checks the settings tab's buttons inside a running MainActivity, and the help screen's up
 * button. The first test seeds a logged-in state, selects the settings tab, then clicks each
 * button through a helper. The helper idles the main looper, so posted work such as toasts and
 * dialogs has run before the assertions. Started intents, the clipboard, toasts and dialogs are
 * read back from Robolectric's shadows.
 */
package app.selbevex.fb.activities.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import app.selbevex.fb.R
import app.selbevex.fb.activities.help.HelpActivity
import app.selbevex.fb.activities.main.MainActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsButtonsOpenLinksCopyFeedbackAddressAndLogOut() {
        // A saved cookie string and a WebView cookie make the app start logged in, so logout
        // starts visible and has both stores to clear.
        val prefs = context.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("cookies", "c_user=100; xs=abc").commit()
        CookieManager.getInstance().setCookie("https://www.facebook.com/", "c_user=100")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_settings
        idle()
        // requireView throws unless the selection above has created the settings fragment's view.
        val root = activity.supportFragmentManager.findFragmentByTag("settings")!!.requireView()
        fun click(id: Int) { root.findViewById<View>(id).performClick(); idle() }

        for ((id, url) in listOf(R.id.btn_privacy_policy to "https://vendor.example/privacy/",
                R.id.btn_terms to "https://vendor.example/terms/")) {
            click(id)
            // nextStartedActivity removes the intent it returns, so each pass reads only its own
            // button's intent.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }

        click(R.id.btn_feedback)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The address goes onto the clipboard as the first item's text, and the toast repeats it
        // through the formatted string.
        assertEquals("feedback@vendor.example", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.msg_email_copied, "feedback@vendor.example"), ShadowToast.getTextOfLatestToast())

        // The consent stand-in needs no privacy options: the entry stays hidden after its form answers.
        val privacyOptions = root.findViewById<View>(R.id.btn_privacy_options)
        assertEquals(View.GONE, privacyOptions.visibility)
        click(R.id.btn_privacy_options)
        assertEquals(View.GONE, privacyOptions.visibility)

        val logout = root.findViewById<View>(R.id.btn_logout)
        assertEquals(View.VISIBLE, logout.visibility)
        // Logout asks for confirmation first; the dialog's positive button carries it out.
        click(R.id.btn_logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(prefs.getString("cookies", null))
        // Either a null or an empty cookie string passes.
        assertTrue(CookieManager.getInstance().getCookie("https://www.facebook.com/").isNullOrEmpty())
        assertEquals(View.GONE, logout.visibility)
        assertEquals(activity.getString(R.string.msg_logged_out), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpUpButtonClosesTheHelpScreen() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val toolbar = help.findViewById<MaterialToolbar>(R.id.help_toolbar)
        // The up button is the toolbar's ImageButton child; first throws if the toolbar has none.
        toolbar.children.first { it is ImageButton }.performClick()
        assertTrue(help.isFinishing)
    }
}
