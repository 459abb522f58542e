package app.selbevex.fb.utils

import com.google.android.gms.internal.ads.pq

class InterstitialLoadCallback : m7.a_2<w7.a_2>() {

    override fun d(interstitialAd: w7.a_2) {
        InterstitialAdManager.loading = false
        // The cast throws ClassCastException when the ad is not a pq.
        InterstitialAdManager.interstitialAd = interstitialAd as pq
    }

    override fun b(loadAdError: k7.k_2) {
        InterstitialAdManager.loading = false
        InterstitialAdManager.interstitialAd = null
    }
}
