/*
 * Chooses the ad config once per process start, using a fresh cached copy first, then the bundled
 * asset, then built-in defaults, and stores it in AdConfigLoader's shared static fields. That
 * choice must come before everything else, because the experiment bucket, the analytics properties
 * and the refresh interval all read AdConfigLoader.cachedConfig. The install is then placed in or
 * out of the rollout, and its strategy is recorded in analytics. Last, a background fetch is
 * queued unless the previous fetch is still within the config's TTL; it reuses the
 * "remote_ad_config" preferences and their cached_json, last_fetch_time and etag keys.
 */
package app.selbevex.fb

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.selbevex.fb.utils.AdConfig
import app.selbevex.fb.utils.AdConfigLoader
import app.selbevex.fb.utils.AppOpenAdManager
import callbacks.ConfigFetchCallback
import com.google.firebase.analytics.FirebaseAnalytics
import java.security.MessageDigest
import java.util.UUID
import okhttp3.Request

class App : Application() {

    var configReady = false
    var adsAllowed = false

    val pendingCallbacks = ArrayList<() -> Unit>()

    companion object {
        // Null until onCreate runs, and then set to the application context.
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var appContext: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext

        // Pick the active ad config: fresh cache first, then the bundled asset, then code defaults.
        val context = applicationContext
        val configPrefs = context.getSharedPreferences("remote_ad_config", Context.MODE_PRIVATE)
        val bundledJson = runCatching {
            context.assets.open("config.json").bufferedReader().use { it.readText() }
        }.getOrNull()
        val bundledConfig = if (bundledJson != null) AdConfigLoader.parseAdConfig(bundledJson) else null
        val cachedJson = configPrefs.getString("cached_json", null)
        val lastFetchTime = configPrefs.getLong("last_fetch_time", 0L)
        val now = System.currentTimeMillis()
        // A cached config is used for at most seven days after it was fetched.
        val cacheFresh = lastFetchTime > 0L && (now - lastFetchTime) in 0L..604_800_000L
        val storedConfig = if (cacheFresh && cachedJson != null) AdConfigLoader.parseAdConfig(cachedJson) else null
        AdConfigLoader.cachedConfig = storedConfig ?: bundledConfig ?: AdConfig.DEFAULT
        // From here the ad rules apply the config's counts and cooldowns.
        AdConfigLoader.initialized = true
        val source = when {
            storedConfig != null -> "cache"
            bundledConfig != null -> "bundled"
            else -> "default"
        }
        // Removing the etag along with the JSON means the next fetch sends no If-None-Match, so
        // the server returns a full body instead of a 304 that has nothing cached to fall back on.
        if (cachedJson != null && !cacheFresh) {
            Log.w("AdConfigRepository", "Cached ad config is stale; falling back to bundled config")
            configPrefs.edit().remove("cached_json").remove("last_fetch_time").remove("etag").apply()
        } else if (cachedJson != null && storedConfig == null) {
            Log.w("AdConfigRepository", "Cached ad config is invalid; falling back to bundled config")
            configPrefs.edit().remove("cached_json").remove("last_fetch_time").remove("etag").apply()
        }
        if (bundledJson != null && bundledConfig == null) {
            Log.e("AdConfigRepository", "Bundled ad config is invalid; falling back to code defaults")
        }
        Log.i("AdConfigRepository", "Activated $source ad config")

        // Created on first launch and persisted, so the same install keeps the same bucket across
        // launches for a given salt.
        val installId = configPrefs.getString("install_id", null)
            ?: UUID.randomUUID().toString().also {
                configPrefs.edit().putString("install_id", it).apply()
            }

        // Assign the experiment bucket (0..99) from a hash of the salt and the install id.
        val experiment = AdConfigLoader.cachedConfig.experiment
        val rolloutPercent = experiment.rolloutPercent
        // Off when the experiment is disabled or rolloutPercent is 0 or below; at 100 or above,
        // every install is in the rollout without hashing.
        AdConfigLoader.isAdExperimentActive = if (experiment.enabled && rolloutPercent > 0) {
            if (rolloutPercent < 100) {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest("${experiment.salt}:$installId".toByteArray(Charsets.UTF_8))
                var bucketSeed = 0L
                for (i in 0 until 8) {
                    // Packs the first eight digest bytes big-endian into a Long; masking each byte
                    // with 0xff stops sign extension of negative bytes.
                    bucketSeed = (bucketSeed shl 8) or (digest[i].toLong() and 0xffL)
                }
                ((bucketSeed and Long.MAX_VALUE) % 100).toInt() < rolloutPercent
            } else {
                true
            }
        } else {
            false
        }

        val analytics = FirebaseAnalytics.getInstance(context)
        // Firebase caps user property values at 36 characters and event parameter values at 100,
        // hence the two take() limits.
        analytics.setUserProperty(
            "ad_experiment",
            AdConfigLoader.cachedConfig.experiment.experimentId.take(36),
        )
        analytics.setUserProperty(
            "ad_strategy",
            if (AdConfigLoader.isAdExperimentActive) "balanced" else "control",
        )
        analytics.logEvent(
            "ad_config_activated",
            Bundle().apply {
                putString("source", source)
                putString(
                    "experiment_id",
                    AdConfigLoader.cachedConfig.experiment.experimentId.take(100),
                )
            },
        )

        // Increment app open count
        val prefs = getSharedPreferences("fb_saver_prefs", Context.MODE_PRIVATE)
        // Counts every process creation that reaches this point, not only launches from the
        // launcher.
        val openCount = prefs.getInt("app_open_count", 0)
        prefs.edit().putInt("app_open_count", openCount + 1).apply()

        // Shows app-open ads when the app comes back to the foreground, for the life of the process.
        AppOpenAdManager(this)

        // Refresh the remote ad config in the background unless the last fetch is recent enough.
        val configUrl = "https://adconfig.example/config.json".trim()
        if (!configUrl.startsWith("https://")) {
            Log.e("AdConfigRepository", "Ad config URL must use HTTPS")
            AdConfigLoader.logConfigFetch(applicationContext, "failure", "invalid_url")
        } else {
            val fetchContext = applicationContext
            val fetchPrefs = fetchContext.getSharedPreferences("remote_ad_config", Context.MODE_PRIVATE)
            val lastFetch = fetchPrefs.getLong("last_fetch_time", 0L)
            // A TTL of 3600 seconds, for example, gives 3,600,000 ms, so a fetch 20 minutes after
            // the last one is skipped.
            val refreshIntervalMillis = AdConfigLoader.cachedConfig.cacheTtlSeconds * 1000L
            val fetchNow = System.currentTimeMillis()
            if (lastFetch > 0L) {
                val elapsed = fetchNow - lastFetch
                // A negative elapsed time, such as after the clock is set back, is treated as due
                // and fetches again.
                if (elapsed >= 0L && elapsed < refreshIntervalMillis) {
                    // Leaves onCreate; the fetch is the last step, so nothing after it is skipped.
                    return
                }
            }
            val requestBuilder = Request.Builder()
            requestBuilder.url(configUrl)
            requestBuilder.method("GET", null)
            val etag = fetchPrefs.getString("etag", null)
            // If-None-Match is sent only when a cached body exists to keep on a not-modified
            // reply.
            if (fetchPrefs.contains("cached_json") && etag != null && !etag.isBlank()) {
                requestBuilder.header("If-None-Match", etag)
            }
            val request = requestBuilder.build()
            // The request runs asynchronously, so onCreate returns without waiting and the config
            // chosen above stays active for now.
            AdConfigLoader.httpClient.newCall(request)
                .enqueue(ConfigFetchCallback(fetchContext, 6, fetchPrefs))
        }
    }
}
