/*
 * Keeps InterstitialAdManager.showing and ReviewAndAdGate in step with the interstitial's
 * full-screen lifecycle. After a dismissal or a failed show, it requests the next interstitial
 * before invoking the waiting MediaDownloadTask.
 */
package app.selbevex.fb.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import mediaselector.MediaDownloadTask;

/**
 * Bridges the interstitial's full-screen lifecycle to the action waiting behind the ad: the
 * action resumes after the ad is dismissed or fails to show.
 */
public final class InterstitialCallback extends FullScreenContentCallback {
    public final AppCompatActivity activity;
    public final MediaDownloadTask callback;

    public InterstitialCallback(AppCompatActivity activity, MediaDownloadTask callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        InterstitialAdManager.showing = true;
        ReviewAndAdGate.INSTANCE.onAdShown(AdFormat.INTERSTITIAL);
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        InterstitialAdManager.showing = false;
        ReviewAndAdGate.INSTANCE.onAdDismissed();
        // The next interstitial is requested before the task runs; loadInterstitial returns early
        // if ads are off, the SDK is not ready, or an ad is already loading or loaded.
        InterstitialAdManager.loadInterstitial(activity);
        callback.invoke();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        InterstitialAdManager.showing = false;
        ReviewAndAdGate.INSTANCE.onAdDismissed();
        InterstitialAdManager.loadInterstitial(activity);
        // A failed show takes the same path as a dismissal, so the waiting task still runs.
        callback.invoke();
    }
}
