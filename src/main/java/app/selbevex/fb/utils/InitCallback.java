package app.selbevex.fb.utils;

import app.scroll.DispatchAction;

/** Runs the wrapped callback. */
public final class InitCallback implements oa.a_2 {
    public final DispatchAction callback;

    public InitCallback(DispatchAction callback) {
        this.callback = callback;
    }

    @Override
    public final void a() {
        // Runs the callback on every call, with no once-only guard.
        callback.invoke();
    }
}
