/*
 * Receives the result of AppOpenAd.load and stores it on the manager. Both outcomes clear
 * isLoadingAd, so loadAd can start another load.
 */
package app.selbevex.fb.utils

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

class AppOpenLoadCallback(val manager: AppOpenAdManager) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        manager.appOpenAd = appOpenAd
        manager.isLoadingAd = false
        manager.loadTime = Date().time
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        manager.isLoadingAd = false
    }
}
