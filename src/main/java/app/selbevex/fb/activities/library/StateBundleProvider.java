package app.selbevex.fb.activities.library;

import android.os.Bundle;
import androidx.savedstate.SavedStateRegistry;

/** Saved-state provider; kind 0 saves a [SocialRecoveryObserver]'s state. */
public final class StateBundleProvider implements SavedStateRegistry.SavedStateProvider {
    public final int kind;
    public final Object target;

    public StateBundleProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Bundle saveState() {
        switch (this.kind) {
            case 0: {
                SocialRecoveryObserver t = (SocialRecoveryObserver) this.target;
                // These keys must match whatever reads this bundle back.
                Bundle b = new Bundle();
                b.putString("url", t.getLoginUrl());
                b.putString("target", t.getLoginTarget());
                b.putBoolean("inProgress", t.getLoginInProgress());
                b.putBoolean("launchPending", t.getLaunchPending());
                b.putBoolean("ready", t.getLoginReady());
                b.putBoolean("attempted", t.getLoginAttempted());
                return b;
            }
            // Any kind other than 0 requires target to be an e1.k0_2; any other type throws
            // ClassCastException.
            default: return ((e1.k0_2) this.target).U();
        }
    }
}
