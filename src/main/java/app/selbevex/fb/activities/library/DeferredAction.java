package app.selbevex.fb.activities.library;

import app.selbevex.fb.R;

/** Deferred actions on a [InstagramSavedFragment]; [kind] picks the action. */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final InstagramSavedFragment owner;

    public DeferredAction(InstagramSavedFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // refreshScheduled is cleared before scheduleRefresh runs, so it sees no refresh waiting.
            case 0: { owner.setRefreshScheduled(false); owner.scheduleRefresh(); return; }
            case 1: owner.checkAccount(); return;
            // Both conditions are checked when the runnable runs, not when it was posted.
            case 2: if (owner.getAwaitingPage() && owner.isSessionValid(owner.getDocumentToken(), owner.getAccountId())) owner.showError(R.string.instagram_saved_unavailable); return;
            case 3: owner.checkAccount(); return;
            default: owner.checkAccount(); return;
        }
    }
}
