/*
 * Holds one native ad load. Its state starts as LOADING, and the ad and callbacks are set later;
 * notifyLoaded passes the ad on only once one is set.
 */
package app.selbevex.fb.utils

import com.google.android.gms.ads.nativead.NativeAd

/**
 * One native ad load for an ad unit, kept in InterstitialAdManager.nativeAdCache with its state and
 * its ad once loaded. The callbacks are swapped for the current view's when the entry is reused.
 */
class PendingAttempt(var loadedAt: Long) {
    var state = LoadState.LOADING
    var ad: NativeAd? = null
    var onLoaded: ((Any?) -> Any)? = null
    var onFailed: ((Any?) -> Any)? = null

    fun notifyLoaded() {
        val loaded = ad ?: return
        onLoaded?.invoke(loaded)
    }

    /**
     * Clearing the field after destroy makes a later notifyLoaded do nothing.
     */
    fun destroy() {
        ad?.destroy()
        ad = null
    }
}
