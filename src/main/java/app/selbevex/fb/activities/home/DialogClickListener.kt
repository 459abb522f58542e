/*
 * Handles the positive button of the two login dialogs HomeFragment builds, starting a login
 * screen through one of the fragment's result launchers. Mode 0 comes from the fetch-failed
 * dialog, which HomeFragment builds this way only for platforms other than Facebook without a
 * saved session. Any other mode comes from the login-required dialog, which it builds only for
 * Facebook, Instagram and X. The fragment's launchers must already be registered and the fragment
 * attached, since requireContext is called on click.
 */
package app.selbevex.fb.activities.home

import android.content.DialogInterface
import android.content.Intent
import app.selbevex.fb.activities.login.LoginActivity
import app.selbevex.fb.activities.login.SocialLoginActivity
import platforms.Platform

class DialogClickListener(
    val platform: Platform,
    val fragment: HomeFragment,
    val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // login button of the fetch-failed dialog
                val platformStr = platform.name.lowercase()
                fragment.socialLoginLauncher.launch(
                    Intent(fragment.requireContext(), SocialLoginActivity::class.java)
                        .putExtra("social_login_platform", platformStr)
                )
                return
            }
            else -> {
                // login button of the login-required dialog
                when (platform) {
                    // Facebook uses its own LoginActivity through loginLauncher, whose result
                    // reaches HomeResultCallback with code 1 instead of 2.
                    Platform.FACEBOOK -> fragment.loginLauncher.launch(Intent(fragment.requireContext(), LoginActivity::class.java))
                    Platform.INSTAGRAM, Platform.X -> {
                        // The hand mapping gives the same strings lowercase() would, so INSTAGRAM
                        // becomes "instagram" and X becomes "x".
                        val platformStr = if (platform == Platform.INSTAGRAM) "instagram" else "x"
                        fragment.socialLoginLauncher.launch(
                            Intent(fragment.requireContext(), SocialLoginActivity::class.java)
                                .putExtra("social_login_platform", platformStr)
                        )
                    }
                    // These branches only make the when exhaustive; HomeFragment does not build a
                    // mode 1 dialog for these platforms.
                    Platform.TIKTOK, Platform.PINTEREST, Platform.REDDIT, Platform.THREADS -> {
                    }
                }
                return
            }
        }
    }
}
