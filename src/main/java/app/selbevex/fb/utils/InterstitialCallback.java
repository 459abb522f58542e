package app.selbevex.fb.utils;

import androidx.media3.exoplayer.b1_2;

import mediaselector.MediaDownloadTask;

import g.h;

/**
 * Bridges the interstitial's full-screen lifecycle to the action waiting behind the ad: the
 * action resumes after the ad is dismissed or fails to show.
 */
public final class InterstitialCallback extends k7.t_2 {
    public final h activity;
    public final MediaDownloadTask callback;

    public InterstitialCallback(h activity, MediaDownloadTask callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void e() {
        // showing is set before the gate is told an ad is on screen.
        InterstitialAdManager.showing = true;
        ReviewAndAdGate.lock.onAdShown(AdFormat.INTERSTITIAL);
    }

    @Override
    public final void a() {
        // A dismissed ad and a failed show run the same steps: clear showing, release the gate,
        // preload the next ad, then resume the waiting action.
        InterstitialAdManager.showing = false;
        ReviewAndAdGate.lock.onAdDismissed();
        InterstitialAdManager.loadInterstitial(activity);
        callback.invoke();
    }

    @Override
    public final void c(b1_2 error) {
        InterstitialAdManager.showing = false;
        ReviewAndAdGate.lock.onAdDismissed();
        InterstitialAdManager.loadInterstitial(activity);
        callback.invoke();
    }
}
