package app.selbevex.fb.utils

/** App-open ad settings; a data class so Kotlin callers can pass named arguments. */
data class AppOpenConfig(
    @JvmField val enabled: Boolean,
    @JvmField val minAppOpenCount: Int,
    @JvmField val minBackgroundSeconds: Long,
    @JvmField val fullScreenCooldownSeconds: Long,
)
