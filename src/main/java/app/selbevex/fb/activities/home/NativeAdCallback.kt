package app.selbevex.fb.activities.home

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.launch

/**
 * Mode 0 handles a failed load and receives a delay in ms. Any other mode handles a loaded ad.
 */
class NativeAdCallback(
    val fragment: HomeFragment,
    val view: com.google.android.ads.nativetemplates.TemplateView,
    val mode: Int
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (mode) {
            0 -> {
                // onAdFailed: receives the delay in ms before the next attempt
                val retryDelayMs = value as Long
                val currentAdView = fragment.nativeAdView
                // Retries only while the same view is current, the fragment is added, and fewer than
                // 2 retries have been counted.
                if (currentAdView == view && fragment.isAdded && fragment.retryCount < 2) {
                    fragment.nativeAdJob = fragment.viewLifecycleOwner.lifecycleScope.launch(
                        block = NativeAdRetryTask(retryDelayMs, fragment)
                    )
                }
                return Unit
            }
            else -> {
                // onAdLoaded: receives the loaded NativeAd
                val ad = value as NativeAd
                val currentAdView = fragment.nativeAdView
                // Results for a replaced or cleared view are dropped. A shown ad cancels the
                // pending retry and hides the how-to-use panel.
                if (currentAdView == view) {
                    fragment.nativeAdJob?.cancel()
                    fragment.nativeAdJob = null
                    view.setNativeAd(ad)
                    view.visibility = View.VISIBLE
                    fragment.howToUseView?.visibility = View.GONE
                }
                return Unit
            }
        }
    }
}
