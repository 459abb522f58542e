/*
 * Handles taps on home-screen controls, choosing the action from the kind code given when the
 * listener is built.
 */
package app.selbevex.fb.activities.home

import android.content.Context
import android.view.View

internal class HomeClickListener(
    private val fragment: HomeFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Kind 0 saves the announcement's dismissed flag to preferences and hides the card, if
            // the card exists.
            0 -> {
                val appContext = fragment.requireContext()
                appContext.getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("dismissed_multi_platform_announcement_v1", true)
                    .apply()
                fragment.announcementCard?.visibility = View.GONE
            }

            // Kind 1 copies the first clipboard item into the link field and submits it.
            1 -> {
                val appContext = fragment.requireContext()
                val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = clipboard.primaryClip
                // An empty clipboard, or a first item with no text, leaves the field untouched and
                // submits nothing.
                if (clip != null && clip.itemCount > 0) {
                    val item = clip.getItemAt(0)
                    val text = item.text
                    if (!text.isNullOrEmpty()) {
                        fragment.etLink.setText(text)
                        fragment.submitLink()
                    }
                }
            }

            else -> fragment.submitLink()
        }
    }
}
