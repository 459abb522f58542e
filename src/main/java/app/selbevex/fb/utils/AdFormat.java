package app.selbevex.fb.utils;

/** Ad surface managed by [ReviewAndAdGate]. */
public enum AdFormat {
    /**
     * Passed to ReviewAndAdGate.lock.onAdShown by the interstitial and app-open callbacks.
     */
    INTERSTITIAL,
    APP_OPEN
}
