/*
 * Runs as a coroutine body that loads one native ad and files it under
 * InterstitialAdManager.nativeAdCache. The generation taken before launch is checked under the
 * manager's lock three times: before the entry is cached, when an ad arrives, and when the load
 * fails. If the unit was torn down or reloaded in the meantime, the ad is destroyed and no
 * callback fires. Every cache write and state change happens inside that lock.
 */
package app.selbevex.fb.utils

import android.content.Context
import android.os.SystemClock
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope

/**
 * Loads one native ad for adUnitId into a new cache entry. The result reaches the callbacks only
 * while the entry is still the current one for its generation; a stale ad is destroyed.
 */
class NativeAdLoadTask(
    private val context: Context,
    private val adUnitId: String,
    private val onLoaded: (Any?) -> Any,
    private val onFailed: (Any?) -> Any,
    private val generation: Long,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The entry starts with the load's start time; loadedAt is reset to the finish time once
        // an ad arrives.
        val entry = PendingAttempt(System.currentTimeMillis())
        entry.onLoaded = onLoaded
        entry.onFailed = onFailed
        synchronized(InterstitialAdManager.INSTANCE) {
            // A teardown or a newer load since the launch took another generation.
            if (!InterstitialAdManager.generations.isCurrent(generation, adUnitId)) return
            // Replaces any earlier entry for the unit; the later isFresh checks get this very
            // entry along with the generation.
            InterstitialAdManager.nativeAdCache[adUnitId] = entry
        }
        // The ads SDK is driven from the main thread and calls back there.
        InterstitialAdManager.mainHandler.value.post {
            AdLoader.Builder(context, adUnitId)
                .forNativeAd { ad ->
                    val current = synchronized(InterstitialAdManager.INSTANCE) {
                        InterstitialAdManager.isFresh(adUnitId, generation, entry).also {
                            if (it) {
                                entry.ad = ad
                                entry.state = LoadState.FINISHED
                                entry.loadedAt = System.currentTimeMillis()
                            }
                        }
                    }
                    // The callback runs outside the lock; a stale ad is destroyed because no entry
                    // keeps it.
                    if (current) entry.notifyLoaded() else ad.destroy()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        val current = synchronized(InterstitialAdManager.INSTANCE) {
                            // State and failure time are recorded even for a stale entry; only the
                            // callback depends on freshness.
                            entry.state = LoadState.ERROR
                            InterstitialAdManager.lastFailureTimes[adUnitId] = SystemClock.elapsedRealtime()
                            InterstitialAdManager.isFresh(adUnitId, generation, entry)
                        }
                        // The retry waits out the whole five-minute back-off that loadNativeAd applies.
                        if (current) entry.onFailed?.invoke(300_000L)
                    }
                })
                .build()
                .loadAd(AdRequest.Builder().build())
        }
    }
}
