// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central does not serve:
// MobileAds.initialize, completing at once on the main thread with no adapters to report.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // No adapter statuses are reported, unlike the SDK, which lists one per adapter.
        InitializationStatus status = Collections::emptyMap;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
