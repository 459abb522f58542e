/*
 * Handles a click on a settings entry by branching on the action ID fixed at construction: opening
 * a web page, showing the consent privacy-options form, copying a feedback address, or confirming
 * logout. The consent, clipboard and logout branches call requireActivity or requireContext, which
 * throw if the fragment is not attached.
 */
package settings.actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast

import app.selbevex.fb.R
import app.selbevex.fb.activities.home.HomeDialogClickListener
import app.selbevex.fb.activities.settings.SettingsFragment
import app.selbevex.fb.utils.InitCallback

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.google.android.ump.UserMessagingPlatform

class SettingsClickListener(
    @JvmField val settingsFragment: SettingsFragment,
    @JvmField val actionId: Int
): View.OnClickListener {

    override fun onClick(view: View?) {
        // Any ID outside 0 to 3, including negatives, falls through to the logout confirmation.
        when(actionId) {
            0 -> {
                settingsFragment.openUrl("https://vendor.example/privacy/")
            }
            2 -> {
                settingsFragment.openUrl("https://vendor.example/terms/")
            }
            1 -> { // Privacy options (consent) form
                val activity = settingsFragment.requireActivity()

                // InitCallback gets a bound reference to this fragment instance's
                // onUmpInitialized.
                val callback =
                    InitCallback(settingsFragment::onUmpInitialized)

                UserMessagingPlatform.showPrivacyOptionsForm(activity, callback)
            }
            3 -> {
                val clipboard = settingsFragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The first argument is only the clip's label; the copied text is the address
                // itself.
                val clip = ClipData.newPlainText("Feedback Email", "feedback@vendor.example")
                clipboard.setPrimaryClip(clip)
                // The address fills the format argument of the string resource shown in the toast.
                Toast.makeText(
                    settingsFragment.requireContext(),
                    settingsFragment.getString(R.string.msg_email_copied,
                        "feedback@vendor.example"), Toast.LENGTH_SHORT
                ).show()
            }
            else -> { // Logout
                val builder = MaterialAlertDialogBuilder(settingsFragment.requireContext())
                builder.setTitle(R.string.logout_confirm_title)
                builder.setMessage(R.string.logout_confirm_msg)
                // The positive button hands the logout to HomeDialogClickListener with code 2 and
                // this fragment.
                builder.setPositiveButton(R.string.logout, HomeDialogClickListener(
                    2,
                    settingsFragment
                ))
                // With a null listener, Cancel just dismisses the dialog.
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            }
        }
    }
}
