/*
 * Turns a JSON string into a checked AdConfig and keeps the current policy in shared volatile
 * fields that other threads read. parseAdConfig reads every field, requires each nested object,
 * and then checks ranges; any missing field, wrong type or out-of-range value makes it return null
 * rather than throw. The loader also holds an HTTP client with tight timeouts and logs each fetch
 * outcome to Firebase Analytics under one event name.
 */
package app.selbevex.fb.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.util.concurrent.TimeUnit

// Holds and parses the JSON config payload that controls ad behavior and rollout.
object AdConfigLoader {
// HTTP client with short connect, read and call timeouts.
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(2, TimeUnit.SECONDS)
        .callTimeout(3, TimeUnit.SECONDS)
        .build()

// Current configuration; starts as the built-in default.
    @Volatile
    var cachedConfig: AdConfig = AdConfig.DEFAULT

    /**
     * Volatile, so a write on one thread is seen by readers on any other thread without extra
     * locking.
     */
    @Volatile
    var initialized = false

// Whether this install falls in the ad experiment's rollout; set by App at start.
    @Volatile
    var isAdExperimentActive = false

    /**
     * Logs the event with status always present; reason and httpCode are added only when non-null,
     * so absent values leave no key in the bundle.
     */
    fun logConfigFetch(
        context: Context,
        status: String,
        reason: String? = null,
        httpCode: Int? = null,
    ) {
        val analytics = FirebaseAnalytics.getInstance(context)
        val params = Bundle().apply {
            putString("status", status)
            reason?.let { putString("reason", it) }
            // The HTTP code is stored as a long, so the int is widened before it goes into the
            // bundle.
            httpCode?.let { putLong("http_code", it.toLong()) }
        }
        analytics.logEvent("ad_config_fetch", params)
    }

// Reads an optional boolean field; a value of any other JSON type is rejected.
    private fun JSONObject.parseBooleanOrDefault(fieldName: String, defaultValue: Boolean): Boolean {
        // An absent key yields the default, but a key holding JSON null or a string such as "true"
        // throws, and parseAdConfig turns that into null.
        if (!has(fieldName)) return defaultValue
        return when (val value = get(fieldName)) {
            is Boolean -> value
            else -> throw IllegalArgumentException("$fieldName must be a JSON boolean")
        }
    }

// Parses a config payload; returns null if it is malformed or out of range.
    fun parseAdConfig(payload: String): AdConfig? = runCatching {
        // Malformed JSON throws JSONException here, which runCatching catches, so the result is
        // null.
        val root = JSONObject(payload)
        // All three nested objects are mandatory; if any is missing, the whole payload is
        // rejected.
        val experiment = root.getJSONObject("adExperiment")
        val interstitial = root.getJSONObject("interstitial")
        val appOpen = root.getJSONObject("appOpen")

        val config = AdConfig(
            schemaVersion = root.getInt("schemaVersion"),
            cacheTtlSeconds = root.getLong("cacheTtlSeconds"),
            adsEnabled = root.parseBooleanOrDefault(fieldName = "adsEnabled", defaultValue = true),
            fullScreenSessionLimit = root.getInt("fullScreenSessionLimit"),
            experiment = AdExperimentConfig(
                experimentId = experiment.getString("experimentId").trim(),
                rolloutPercent = experiment.getInt("rolloutPercent"),
                salt = experiment.getString("salt").trim(),
                enabled = experiment.getBoolean("enabled"),
            ),
            interstitial = InterstitialConfig(
                firstDownloadsFree = interstitial.getInt("firstDownloadsFree"),
                showEveryDownloads = interstitial.getInt("showEveryDownloads"),
                cooldownSeconds = interstitial.getLong("cooldownSeconds"),
                enabled = interstitial.parseBooleanOrDefault(fieldName = "enabled", defaultValue = true),
            ),
            appOpen = AppOpenConfig(
                enabled = appOpen.getBoolean("enabled"),
                minAppOpenCount = appOpen.getInt("minAppOpenCount"),
                minBackgroundSeconds = appOpen.getLong("minBackgroundSeconds"),
                fullScreenCooldownSeconds = appOpen.getLong("fullScreenCooldownSeconds"),
            ),
        )

// Reject values outside the allowed ranges.
        require(config.schemaVersion == 1)
        // For example, a cacheTtlSeconds of 200 fails this check, and the whole config is
        // discarded.
        require(config.cacheTtlSeconds in 300..604_800)
        require(config.fullScreenSessionLimit in 0..100)
        require(config.experiment.experimentId.isNotBlank())
        require(config.experiment.salt.isNotBlank())
        require(config.experiment.rolloutPercent in 0..100)
        require(config.interstitial.firstDownloadsFree in 0..100)
        // Unlike the other counts, this one must be at least 1, so zero is rejected.
        require(config.interstitial.showEveryDownloads in 1..100)
        require(config.interstitial.cooldownSeconds in 0..86_400)
        require(config.appOpen.minAppOpenCount in 0..100)
        require(config.appOpen.minBackgroundSeconds in 0..86_400)
        require(config.appOpen.fullScreenCooldownSeconds in 0..86_400)
        // This is the value of the runCatching block; a failed require throws
        // IllegalArgumentException, and getOrNull maps that to null.
        config
    }.getOrNull()
}
