package app.selbevex.fb.utils

/**
 * Interstitial ad settings; a data class so Kotlin callers can pass named arguments.
 * enabled is the last constructor argument.
 */
data class InterstitialConfig(
    @JvmField val firstDownloadsFree: Int,
    @JvmField val showEveryDownloads: Int,
    @JvmField val cooldownSeconds: Long,
    @JvmField val enabled: Boolean,
)
