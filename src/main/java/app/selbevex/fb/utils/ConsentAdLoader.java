package app.selbevex.fb.utils;

import com.google.android.gms.internal.consent_sdk.z2_2;

import consent.ConsentGate;
import ui.listeners.MainStartupTask;

import java.util.concurrent.atomic.AtomicBoolean;

/** Starts the waiting task once, after the consent check passes. */
public final class ConsentAdLoader implements oa.a_2 {
    public final z2_2 consentInfo;
    public final ConsentGate loader;

    public ConsentAdLoader(z2_2 consentInfo, ConsentGate loader) {
        this.consentInfo = consentInfo;
        this.loader = loader;
    }

    @Override
    public final void a() {
        // Nothing happens unless consentInfo.a() returns true; a later call can still start the
        // task.
        if (consentInfo.a()) {
            // compareAndSet makes start run at most once, even across threads or repeated calls.
            if (((AtomicBoolean) loader.started).compareAndSet(false, true)) {
                ((MainStartupTask) loader.task).start();
            }
        }
    }
}
