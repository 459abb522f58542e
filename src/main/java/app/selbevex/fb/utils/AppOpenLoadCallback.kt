package app.selbevex.fb.utils

import com.google.android.gms.internal.ads.li

import java.util.Date

class AppOpenLoadCallback(val manager: AppOpenAdManager) : m7.a_2<li>() {
    override fun d(appOpenAd: li) {
        manager.appOpenAd = appOpenAd
        manager.isLoadingAd = false
        // loadTime feeds the four-hour freshness checks in AppOpenAdManager.
        manager.loadTime = Date().time
    }

    override fun b(loadAdError: k7.k_2) {
        manager.isLoadingAd = false
    }
}
