/*
 * Logs the failure first. compareAndSet on the gate's started flag makes the task run at most
 * once, even if other code sharing the gate also tries to start it.
 */
package app.selbevex.fb.activities.login

import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import consent.ConsentGate

/**
 * A failed consent info update still starts the task once when the consent stored from an earlier
 * run allows ads.
 */
class ConsentUpdateTask(
    private val consentInformation: ConsentInformation,
    private val gate: ConsentGate,
) : ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateFailure(error: FormError) {
        Log.w("MainActivity", "Consent info update failed: ${error.errorCode} ${error.message}")
        // When stored consent cannot request ads, the failure is only logged.
        if (consentInformation.canRequestAds() && gate.started.compareAndSet(false, true)) {
            gate.task.invoke()
        }
    }
}
