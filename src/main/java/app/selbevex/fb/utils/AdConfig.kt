/*
 * Holds the ad policy that AdConfigLoader fills from a remote JSON payload: global switches, a
 * cache lifetime, a full-screen session limit and nested settings for the experiment rollout,
 * interstitials and app-open ads. DEFAULT is the policy used until a parsed payload replaces it.
 */
package app.selbevex.fb.utils

// Models the JSON payload structure of the remote ad configuration.
data class AdConfig(
    val schemaVersion: Int,
    val cacheTtlSeconds: Long,
    val adsEnabled: Boolean,
    val fullScreenSessionLimit: Int,
    val experiment: AdExperimentConfig,
    val interstitial: InterstitialConfig,
    val appOpen: AppOpenConfig,
) {
    /**
     * Every value in DEFAULT lies inside the ranges parseAdConfig enforces, for example
     * cacheTtlSeconds 21,600 within 300..604,800 and showEveryDownloads 2 within 1..100.
     */
    companion object {
// Built-in default ad policy.
        val DEFAULT = AdConfig(
            schemaVersion = 1,
            cacheTtlSeconds = 21_600L,
            adsEnabled = true,
            fullScreenSessionLimit = 3,
            experiment = AdExperimentConfig(
                experimentId = "balanced_ads_v1",
                rolloutPercent = 100,
                salt = "balanced_ads_v1",
                enabled = true,
            ),
            interstitial = InterstitialConfig(
                firstDownloadsFree = 1,
                showEveryDownloads = 2,
                cooldownSeconds = 120L,
                enabled = true,
            ),
            appOpen = AppOpenConfig(
                enabled = true,
                minAppOpenCount = 3,
                minBackgroundSeconds = 60L,
                fullScreenCooldownSeconds = 120L,
            ),
        )
    }
}
