/*
 * Suspends for retryDelay milliseconds, then counts a retry and reloads the native ad.
 */
package app.selbevex.fb.activities.home

import kotlinx.coroutines.delay

internal suspend fun HomeFragment.retryAfterDelay(retryDelay: Long) {
    delay(retryDelay)
    retryCount += 1
    nativeAdJob = null
    loadNativeAd()
}
