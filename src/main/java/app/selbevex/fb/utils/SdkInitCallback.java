/*
 * Completes the Mobile Ads setup that InterstitialAdManager.initialize starts: it marks the SDK
 * initialized, preloads an interstitial, then runs the waiting callback.
 */
package app.selbevex.fb.utils;

import app.selbevex.fb.App;

import app.scroll.DispatchAction;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Finishes Mobile Ads initialization, then runs the waiting callback. */
public final class SdkInitCallback implements OnInitializationCompleteListener {
    public final App app;
    public final DispatchAction callback;

    public SdkInitCallback(App app, DispatchAction callback) {
        this.app = app;
        this.callback = callback;
    }

    // Called by the ads SDK when initialization completes.
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // The flags change under the manager's lock, the same lock that the synchronized
        // initialize holds, so a concurrent initialize sees consistent values for initializing and
        // sdkInitialized.
        synchronized (InterstitialAdManager.INSTANCE) {
            InterstitialAdManager.initializing = false;
            InterstitialAdManager.sdkInitialized = true;
        }
        // This call must follow setting sdkInitialized, because loadInterstitial returns early
        // while that flag is false.
        InterstitialAdManager.loadInterstitial(app);
        callback.invoke();
    }
}
