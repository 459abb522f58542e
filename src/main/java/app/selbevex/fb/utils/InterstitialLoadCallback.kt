/*
 * Stores interstitial load results in InterstitialAdManager's shared fields. Both outcomes clear
 * loading, and a failure also clears interstitialAd so that no previous ad is left in place.
 */
package app.selbevex.fb.utils

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback : InterstitialAdLoadCallback() {

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        InterstitialAdManager.loading = false
        InterstitialAdManager.interstitialAd = interstitialAd
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        InterstitialAdManager.loading = false
        InterstitialAdManager.interstitialAd = null
    }
}
