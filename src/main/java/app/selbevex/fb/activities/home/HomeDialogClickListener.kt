/*
 * Handles dialog button presses, using kind to decide both how target is cast and what runs: fetch
 * the current link again, call a function, or log out.
 */
package app.selbevex.fb.activities.home

import android.content.Context
import android.content.DialogInterface
import android.webkit.CookieManager
import android.widget.Toast
import app.selbevex.fb.R
import app.selbevex.fb.activities.settings.SettingsFragment

internal class HomeDialogClickListener(
    private val kind: Int,
    private val target: Any
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // Kind 0 needs a HomeFragment and fetches its currentLink again; any other target
                // type throws ClassCastException.
                target as HomeFragment
                target.getPost(target.currentLink)
            }

            1 -> {
                // Kind 1 needs a no-argument function, which it calls.
                target as ()->Unit
                target()
            }

            else -> {
                // Any other kind needs a SettingsFragment and logs out, removing the saved cookies
                // from preferences and from the WebView cookie store.
                target as SettingsFragment
                val appContext = target.requireContext()
                appContext.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .remove("cookies")
                    .apply()
                CookieManager.getInstance().removeAllCookies(null)
                // Writes the cookie removal to storage now instead of waiting for a later save.
                CookieManager.getInstance().flush()
                // Refreshes the account views so they show the logged-out state before the toast
                // appears.
                target.updateAccountViews()
                Toast.makeText(appContext, R.string.msg_logged_out, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
