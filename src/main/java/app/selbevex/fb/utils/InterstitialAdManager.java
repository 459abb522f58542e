package app.selbevex.fb.utils;

import android.content.ContextWrapper;

import app.selbevex.fb.App;
import app.selbevex.fb.R;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.pq;

import app.scroll.DispatchAction;
import common.LazyInitializer;

import java.util.LinkedHashMap;

/**
 * Holds interstitial ad state: Mobile Ads SDK initialization and interstitial preloading.
 */
public final class InterstitialAdManager {

    /**
     * Preloads an interstitial when ads are enabled, the SDK is ready and none is loading or loaded.
     */
    public static void loadInterstitial(ContextWrapper context) {
        AdConfig config = PreferencesState.cachedAdConfig;
        // Returns without loading when ads or interstitials are off, the SDK is not ready, a load
        // is running, or an ad is held.
        if (!config.adsEnabled || !config.interstitial.enabled || !sdkInitialized || loading || interstitialAd != null) return;
        // Set before the request, so a second call returns early while this one is in flight.
        loading = true;

        k7.e_2 builder = new k7.e_2(6);
        k7.f_2 request = new k7.f_2(builder);

        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback();
        String adUnitId = context.getString(R.string.admob_interstitial_id);
        w7.a_2.a(context, adUnitId, request, callback);
    }

    public static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    public static boolean initializing = false;
    public static boolean sdkInitialized = false;
    public static boolean loading = false;
    public static boolean showing = false;
    public static pq interstitialAd = null;
    public static final LinkedHashMap loadedAds = new LinkedHashMap<>();
    public static final bc.c_2 freshness = new bc.c_2(7);
    public static final LinkedHashMap pendingRequests = new LinkedHashMap<>();
    public static final gc.j_2 throttle = new gc.j_2(new LazyInitializer(3));

    /** True while the entry for url is still fresh and belongs to the given attempt. */
    public static final boolean isFresh(String url, long delta, PendingAttempt attempt) {
        // Needs both a passing freshness.r check and the stored entry being this very attempt
        // (identity, not equals). A newer attempt for the same url makes older ones stale.
        synchronized (INSTANCE) { return freshness.r(delta, url) && loadedAds.get(url) == attempt; }
    }

    /**
     * Starts SDK initialization once; runs the callback right away when ads are disabled or the
     * SDK is already initialized.
     */
    public final synchronized void initialize(App app, DispatchAction callback) {
        // With ads off, the callback runs at once and the SDK is never initialized.
        if (!PreferencesState.cachedAdConfig.adsEnabled) { callback.invoke(); return; }
        if (sdkInitialized) { callback.invoke(); return; }
        // A call made while initialization is under way returns without running its callback. Only
        // the first caller's callback reaches SdkInitCallback.
        if (initializing) return;
        initializing = true;
        MobileAds.a(app, new SdkInitCallback(app, callback));
    }

}
