package app.selbevex.fb.activities.library;

import android.os.Bundle;

/** Saved-state provider; kind 0 saves a [LoadController]'s state. */
public final class StateBundleProvider implements u3.c_2 {
    public final int kind;
    public final Object target;

    public StateBundleProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Bundle a() {
        switch (this.kind) {
            case 0: {
                LoadController t = (LoadController) this.target;
                // These keys must match whatever reads this bundle back.
                Bundle b = new Bundle();
                b.putString("url", t.url);
                b.putString("target", t.target);
                b.putBoolean("inProgress", t.inProgress);
                b.putBoolean("launchPending", t.launchPending);
                b.putBoolean("ready", t.ready);
                b.putBoolean("attempted", t.attempted);
                return b;
            }
            // Any kind other than 0 requires target to be an e1.k0_2; any other type throws
            // ClassCastException.
            default: return ((e1.k0_2) this.target).U();
        }
    }
}
