// Stand-in for Google Mobile Ads (play-services-ads, not served): a loaded native ad with a plain headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private final String headline;
    private boolean destroyed;

    /**
     * The SDK's NativeAd is abstract, with no public constructor.
     */
    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() { return destroyed ? null : headline; }

    public void destroy() {
        destroyed = true;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
