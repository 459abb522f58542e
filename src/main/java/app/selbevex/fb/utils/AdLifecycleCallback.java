/*
 * Routes full-screen ad events by kind, which the constructor used sets. Kind 0 tracks an
 * AppOpenAdManager: when the ad shows, the manager is marked busy and ReviewAndAdGate is told.
 * When the ad is dismissed or fails to show, the ad is cleared, the gate is told and the next ad
 * is loaded. Kind 1 logs each event and calls into the z of the mediation listener, catching
 * RemoteException.
 */
package app.selbevex.fb.utils;

import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.internal.ads.bs;
import com.google.android.gms.internal.ads.nq0;

/**
 * Full-screen ad callbacks: kind 0 resets the app-open ad manager and loads the next ad,
 * kind 1 forwards to a mediation adapter's listener.
 */
public final class AdLifecycleCallback extends FullScreenContentCallback {
    public final int kind;
    public final Object target;

    public AdLifecycleCallback(AppOpenAdManager owner) {
        this.kind = 0;
        target = owner;
    }

    public AdLifecycleCallback(AbstractAdViewAdapter adapter, x7.j_2 listener) {
        this.kind = 1;
        target = listener;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        switch (this.kind) {
            case 0: {
                AppOpenAdManager manager = (AppOpenAdManager) this.target;
                // The finished ad and the showing flag are cleared and the gate is told before
                // loadAd starts, so the next load begins from an idle manager.
                manager.appOpenAd = null;
                manager.isShowingAd = false;
                ReviewAndAdGate.INSTANCE.onAdDismissed();
                manager.loadAd(manager.application);
                return;
            }
            default: {
                x7.j_2 listener = (x7.j_2) target;
                m8.x_2.d("#008 Must be called on the main UI thread.");
                v7.k_2.c("Adapter called onAdClosed.");
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    ((bs) ((nq0) listener).z).c();
                    return;
                } catch (RemoteException ex) {
                    v7.k_2.k("#007 Could not call remote method.", ex);
                    return;
                }
            }
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        switch (this.kind) {
            case 0: {
                AppOpenAdManager manager = (AppOpenAdManager) this.target;
                manager.appOpenAd = null;
                manager.isShowingAd = false;
                ReviewAndAdGate.INSTANCE.onAdDismissed();
                // A show failure takes the same path as a dismissal, so a new app-open ad is still
                // requested.
                manager.loadAd(manager.application);
                return;
            }
        }
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        switch (this.kind) {
            case 0:
                ((AppOpenAdManager) this.target).isShowingAd = true;
                ReviewAndAdGate.INSTANCE.onAdShown(AdFormat.APP_OPEN);
                return;
            default: {
                x7.j_2 listener = (x7.j_2) target;
                m8.x_2.d("#008 Must be called on the main UI thread.");
                v7.k_2.c("Adapter called onAdOpened.");
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    ((bs) ((nq0) listener).z).j();
                    return;
                } catch (RemoteException ex) {
                    v7.k_2.k("#007 Could not call remote method.", ex);
                    return;
                }
            }
        }
    }
}
