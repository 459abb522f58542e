/*
 * Consent-form dismissal listener that ignores the FormError and always invokes the wrapped
 * callback, whether or not the form closed with an error.
 */
package app.selbevex.fb.utils;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs the wrapped callback. */
public final class InitCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final Function0<Unit> callback;

    public InitCallback(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        callback.invoke();
    }
}
