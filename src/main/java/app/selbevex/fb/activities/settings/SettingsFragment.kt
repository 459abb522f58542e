/*
 * Builds the settings tab from fragment_settings and gives each button a SettingsClickListener
 * with its own action number, 0 to 4. Two buttons are kept in fields because their visibility is
 * set after creation. The privacy options entry follows the consent SDK's requirement status, and
 * logout follows whether a Facebook session is saved. Both refreshes run from onViewCreated, and
 * updateAccountViews runs again on every onResume. The fields are cleared in onDestroyView, so no
 * view is held once the fragment's view is gone.
 */
package app.selbevex.fb.activities.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.selbevex.fb.R
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import gb.CookieUtils
import platforms.Platform
import settings.actions.SettingsClickListener

/**
 * Settings tab: privacy policy, privacy options (consent), terms, feedback address and logout.
 */
class SettingsFragment : Fragment() {

    /**
     * Set only between onViewCreated and onDestroyView; the refresh methods reach these through
     * ?., so a call while no view exists changes nothing.
     */
    private var privacyOptionsButton: View? = null
    private var logoutButton: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The action ids are the branches of SettingsClickListener.
        view.findViewById<View>(R.id.btn_privacy_policy).setOnClickListener(SettingsClickListener(this, 0))
        privacyOptionsButton = view.findViewById<View>(R.id.btn_privacy_options).also {
            it.setOnClickListener(SettingsClickListener(this, 1))
        }
        view.findViewById<View>(R.id.btn_terms).setOnClickListener(SettingsClickListener(this, 2))
        view.findViewById<View>(R.id.btn_feedback).setOnClickListener(SettingsClickListener(this, 3))
        logoutButton = view.findViewById<View>(R.id.btn_logout).also {
            it.setOnClickListener(SettingsClickListener(this, 4))
        }
        // Each refresh reads the state at the moment it runs; a later change shows only when it
        // runs again.
        onUmpInitialized()
        updateAccountViews()
    }

    override fun onResume() {
        super.onResume()
        // A login made on another tab shows here when this tab comes back.
        updateAccountViews()
    }

    override fun onDestroyView() {
        privacyOptionsButton = null
        logoutButton = null
        super.onDestroyView()
    }

    /**
     * Opens url in whichever app handles ACTION_VIEW for it.
     */
    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Shows the privacy options entry only where the consent SDK says the user must reach it. */
    fun onUmpInitialized() {
        // A fragment that is not attached returns here and leaves the button as it was.
        val context = context ?: return
        val status = UserMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus
        privacyOptionsButton?.visibility =
            if (status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) View.VISIBLE else View.GONE
    }

    /** Logout clears the saved Facebook session, so it is offered only while one is saved. */
    fun updateAccountViews() {
        val context = context ?: return
        logoutButton?.visibility =
            if (CookieUtils.hasSavedSession(context, Platform.FACEBOOK)) View.VISIBLE else View.GONE
    }
}
