package app.selbevex.fb.activities.library;

import app.selbevex.fb.R;

/** Deferred actions on a [BrowserFragment]; [kind] picks the action. */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final BrowserFragment owner;

    public DeferredAction(BrowserFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // retryPending is cleared before reload runs, so reload sees no retry waiting.
            case 0: { owner.retryPending = false; owner.reload(); return; }
            case 1: owner.refresh(); return;
            // Both conditions are checked when the runnable runs, not when it was posted.
            case 2: if (owner.unavailable && owner.isLoggedIn()) owner.showMessage(R.string.instagram_saved_unavailable); return;
            case 3: owner.refresh(); return;
            default: owner.refresh(); return;
        }
    }
}
