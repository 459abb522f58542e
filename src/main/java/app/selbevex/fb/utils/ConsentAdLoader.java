package app.selbevex.fb.utils;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import consent.ConsentGate;

/** Starts the waiting task once, after the consent check passes. */
public final class ConsentAdLoader implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentInformation consentInfo;
    public final ConsentGate loader;

    public ConsentAdLoader(ConsentInformation consentInfo, ConsentGate loader) {
        this.consentInfo = consentInfo;
        this.loader = loader;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // Nothing happens unless canRequestAds() returns true; a later call can still start the
        // task.
        if (consentInfo.canRequestAds()) {
            // compareAndSet makes the task run at most once, even across threads or repeated calls.
            if (loader.started.compareAndSet(false, true)) {
                loader.task.invoke();
            }
        }
    }
}
