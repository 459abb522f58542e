package settings.actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast

import app.core.TaskRunnable

import app.selbevex.fb.R
import app.selbevex.fb.activities.home.HomeDialogClickListener
import app.selbevex.fb.activities.settings.SettingsFragment
import app.selbevex.fb.utils.InitCallback

import dialog.DialogBuilder

import com.google.android.gms.internal.consent_sdk.c2_2
import com.google.android.gms.internal.consent_sdk.c7_2
import com.google.android.gms.internal.consent_sdk.c_2
import com.google.android.gms.internal.consent_sdk.f0_2
import com.google.android.gms.internal.consent_sdk.h
import com.google.android.gms.internal.consent_sdk.k_2
import com.google.android.gms.internal.consent_sdk.m_2
import com.google.android.gms.internal.consent_sdk.o_2
import com.google.android.gms.internal.consent_sdk.z2_2

import compat.AlertParams

import java.util.concurrent.Executor

/**
 * actionId selects the branch in onClick; any value other than 0 to 3 opens the logout
 * confirmation.
 */
class SettingsClickListener(
    @JvmField val settingsFragment: SettingsFragment,
    @JvmField val actionId: Int
): View.OnClickListener {

    override fun onClick(view: View?) {
        when(actionId) {
            0 -> {
                settingsFragment.openUrl("https://vendor.example/privacy/")
            }
            2 -> {
                settingsFragment.openUrl("https://vendor.example/terms/")
            }
            1 -> { // Privacy options (consent) form
                val activity = settingsFragment.requireActivity()

                val callback =
                    InitCallback(settingsFragment::onUmpInitialized)

                // These casts throw ClassCastException if the looked-up objects have other types.
                val formProvider = (c_2.u(activity).e as c7_2).d() as o_2
                f0_2.a()
                // The nullable cast lets a missing object reach the code 0 callback instead of
                // throwing.
                val consentInformation = (c_2.u(activity).h as c7_2).d() as z2_2?

                if (consentInformation == null) {
                    f0_2.a.post(m_2(callback, 0))
                } else if (consentInformation.c.c.get() != null || consentInformation.b() == 2) {
                    // This branch runs when c.c holds a value or b() returns 2; b() == 2 is
                    // checked first, so it wins over showing the form.
                    if (consentInformation.b() == 2) {
                        f0_2.a.post(m_2(callback, 2))
                    } else {
                        // A null form yields callback code 3 rather than an exception.
                        val form = formProvider.d.get() as k_2?
                        if (form == null) {
                            f0_2.a.post(m_2(callback, 3))
                        } else {
                            // The form is shown before h(1, formProvider) is queued on
                            // formProvider.b.
                            form.a(activity, callback)
                            formProvider.b.execute(h(1, formProvider))
                        }
                    }
                } else {
                    // Code 1 is posted before any retry, so the callback fires whichever path
                    // follows.
                    f0_2.a.post(m_2(callback, 1))
                    // Start a retry of the consent info request unless one is already running
                    if (consentInformation.c()) {
                        // h is only read or written while holding e.
                        val retryInProgress = synchronized(consentInformation.e) {
                            consentInformation.h
                        }
                        if (!retryInProgress) {
                            synchronized(consentInformation.e) {
                                consentInformation.h = true
                            }
                            val requester = consentInformation.b
                            val parameters = consentInformation.i
                            val onSuccess = c2_2(consentInformation)
                            val onFailure = c2_2(consentInformation)
                            val task = TaskRunnable(requester, activity, parameters, onSuccess, onFailure, 3)
                            (requester.c as Executor).execute(task)
                            // Returning here skips the warning, which is logged only when no retry
                            // was started.
                            return
                        }
                    }
                    // These re-reads only feed the log message.
                    val updateCalled = consentInformation.c()
                    val retryInProgress = synchronized(consentInformation.e) {
                        consentInformation.h
                    }
                    Log.w(
                        "UserMessagingPlatform",
                        "Retry request is not executed. consentInfoUpdateHasBeenCalled=$updateCalled" +
                            ", retryRequestIsInProgress=$retryInProgress"
                    )
                }
            }
            3 -> {
                // The copied address and the one formatted into the toast must stay the same
                // literal.
                val clipboard = settingsFragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Feedback Email", "feedback@vendor.example")
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    settingsFragment.requireContext(),
                    settingsFragment.getString(arrayOf<Any>("feedback@vendor.example"),
                        R.string.msg_email_copied), Toast.LENGTH_SHORT
                ).show()
            }
            else -> { // Logout
                val builder = DialogBuilder(settingsFragment.requireContext())
                // The cast throws if builder.params is not an AlertParams.
                val params = builder.params as AlertParams
                params.title = params.context.getText(R.string.logout_confirm_title)
                params.message = params.context.getText(R.string.logout_confirm_msg)
                builder.setPositiveButton(R.string.logout, HomeDialogClickListener(
                    2,
                    settingsFragment
                ))
                // No listener is passed, so only the positive button leads anywhere.
                builder.setNegativeButton(R.string.cancel)
                builder.show()
            }
        }
    }
}
