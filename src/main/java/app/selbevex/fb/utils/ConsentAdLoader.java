package app.selbevex.fb.utils;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import consent.ConsentGate;

/** Starts the waiting task once, after the consent check passes. */
public final class ConsentAdLoader implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentInformation consentInfo;
    public final ConsentGate gate;

    public ConsentAdLoader(ConsentInformation consentInfo, ConsentGate gate) {
        this.consentInfo = consentInfo;
        this.gate = gate;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // Nothing happens unless canRequestAds() returns true; a later call can still start the
        // task.
        if (consentInfo.canRequestAds()) {
            // compareAndSet makes the task run at most once, even across threads or repeated calls.
            if (gate.started.compareAndSet(false, true)) {
                gate.task.invoke();
            }
        }
    }
}
