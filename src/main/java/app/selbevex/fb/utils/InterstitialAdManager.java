package app.selbevex.fb.utils;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import app.selbevex.fb.App;
import app.selbevex.fb.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.scroll.DispatchAction;

import java.util.LinkedHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Holds interstitial ad state: Mobile Ads SDK initialization and interstitial preloading; also
 * the native ad cache that HomeFragment and NativeAdLoadTask share under this object's lock.
 */
public final class InterstitialAdManager {

    /**
     * Preloads an interstitial when ads are enabled, the SDK is ready and none is loading or loaded.
     */
    public static void loadInterstitial(ContextWrapper context) {
        AdConfig config = AdConfigLoader.INSTANCE.getCachedConfig();
        // Returns without loading when ads or interstitials are off, the SDK is not ready, a load
        // is running, or an ad is held.
        if (!config.getAdsEnabled() || !config.getInterstitial().enabled || !sdkInitialized || loading || interstitialAd != null) return;
        // Set before the request, so a second call returns early while this one is in flight.
        loading = true;

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();

        InterstitialLoadCallback callback = new InterstitialLoadCallback();
        String adUnitId = context.getString(R.string.admob_interstitial_id);
        InterstitialAd.load(context, adUnitId, request, callback);
    }

    public static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    public static boolean initializing = false;
    public static boolean sdkInitialized = false;
    public static boolean loading = false;
    public static boolean showing = false;
    public static InterstitialAd interstitialAd = null;
    public static final LinkedHashMap<String, PendingAttempt> nativeAdCache = new LinkedHashMap<>();
    public static final AdGenerations generations = new AdGenerations();
    public static final LinkedHashMap<String, Long> lastFailureTimes = new LinkedHashMap<>();
    public static final Lazy<Handler> mainHandler = LazyKt.lazy(() -> new Handler(Looper.getMainLooper()));

    /** True while the entry for url is still fresh and belongs to the given attempt. */
    public static final boolean isFresh(String url, long generation, PendingAttempt attempt) {
        // Needs both a current generation and the stored entry being this very attempt
        // (identity, not equals). A newer attempt for the same url makes older ones stale.
        synchronized (INSTANCE) { return generations.isCurrent(generation, url) && nativeAdCache.get(url) == attempt; }
    }

    /**
     * Starts SDK initialization once; runs the callback right away when ads are disabled or the
     * SDK is already initialized.
     */
    public final synchronized void initialize(App app, DispatchAction callback) {
        // With ads off, the callback runs at once and the SDK is never initialized.
        if (!AdConfigLoader.INSTANCE.getCachedConfig().getAdsEnabled()) { callback.invoke(); return; }
        if (sdkInitialized) { callback.invoke(); return; }
        // A call made while initialization is under way returns without running its callback. Only
        // the first caller's callback reaches SdkInitCallback.
        if (initializing) return;
        initializing = true;
        MobileAds.initialize(app, new SdkInitCallback(app, callback));
    }

}
