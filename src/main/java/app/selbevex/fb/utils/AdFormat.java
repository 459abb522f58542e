package app.selbevex.fb.utils;

/** Ad surface managed by [ReviewAndAdGate]. */
public enum AdFormat {
    /**
     * Passed to ReviewAndAdGate.INSTANCE.onAdShown by the interstitial and app-open callbacks.
     */
    INTERSTITIAL,
    APP_OPEN
}
