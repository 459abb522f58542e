/*
 * Supplies a saved-state Bundle, with kind choosing the source. Kind 0 packs a
 * SocialRecoveryObserver's login URL, login target and four login flags. Any other kind returns
 * the target's U() result.
 */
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
                SocialRecoveryObserver observer = (SocialRecoveryObserver) this.target;
                // A new Bundle is built on every save, so nothing from an earlier save carries
                // over.
                Bundle state = new Bundle();
                state.putString("url", observer.getLoginUrl());
                state.putString("target", observer.getLoginTarget());
                state.putBoolean("inProgress", observer.getLoginInProgress());
                state.putBoolean("launchPending", observer.getLaunchPending());
                state.putBoolean("ready", observer.getLoginReady());
                state.putBoolean("attempted", observer.getLoginAttempted());
                return state;
            }
            // Any kind other than 0 requires target to be an e1.FragmentManager; any other type throws
            // ClassCastException.
            default: return ((e1.FragmentManager) this.target).U();
        }
    }
}
