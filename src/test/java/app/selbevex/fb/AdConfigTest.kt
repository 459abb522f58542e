/*
 * Tests how the app loads and refreshes its ad configuration, using the remote_ad_config
 * preferences, which each test clears first. Startup is driven by seeding the cache and calling
 * App.onCreate, after which AdConfigLoader's state is checked. Refresh goes through a local
 * MockWebServer with ConfigFetchCallback. The test polls the preferences because the callback runs
 * on OkHttp's threads.
 */
package app.selbevex.fb

import android.content.Context
import android.content.SharedPreferences
import org.robolectric.RuntimeEnvironment
import app.selbevex.fb.utils.AdConfigLoader
import callbacks.ConfigFetchCallback
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AdConfigTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var prefs: SharedPreferences

    /**
     * Only the three parameters vary, so each case changes one field of an otherwise fixed config.
     */
    private fun config(sessionLimit: Int = 3, rollout: Int = 100, salt: String = "s") = """
        {"schemaVersion":1,"cacheTtlSeconds":3600,"fullScreenSessionLimit":$sessionLimit,
         "adExperiment":{"experimentId":"e","rolloutPercent":$rollout,"salt":"$salt","enabled":true},
         "interstitial":{"firstDownloadsFree":1,"showEveryDownloads":2,"cooldownSeconds":120},
         "appOpen":{"enabled":true,"minAppOpenCount":3,"minBackgroundSeconds":60,"fullScreenCooldownSeconds":120}}
    """.trimIndent()

    @Before
    fun setUp() {
        prefs = app.getSharedPreferences("remote_ad_config", Context.MODE_PRIVATE)
        prefs.edit().clear().apply()
    }

    /**
     * Seeds a cached config with etag "v1", dated fetchedMsAgo before now, then restarts the app
     * so it reads that cache.
     */
    private fun startWithCache(json: String, fetchedMsAgo: Long) {
        prefs.edit().putString("cached_json", json).putString("etag", "\"v1\"")
            .putLong("last_fetch_time", System.currentTimeMillis() - fetchedMsAgo).apply()
        app.onCreate()
    }

    @Test
    fun configComesFromFreshCacheElseBundledAsset() {
        // A cache that is a minute old counts as fresh, and its etag is kept.
        startWithCache(config(sessionLimit = 7), fetchedMsAgo = 60_000)
        assertEquals(7, AdConfigLoader.cachedConfig.fullScreenSessionLimit)
        assertEquals("\"v1\"", prefs.getString("etag", null))

        prefs.edit().clear().apply()
        app.onCreate()
        // the bundled assets/config.json
        assertEquals("balanced_ads_v1", AdConfigLoader.cachedConfig.experiment.experimentId)
        assertEquals(3, AdConfigLoader.cachedConfig.fullScreenSessionLimit)
    }

    @Test
    fun staleOrInvalidCacheIsDroppedWithItsEtag() {
        // At eight days old the cache is stale. The bundled limit of 3 applies, and both the cache
        // and its etag are removed.
        startWithCache(config(sessionLimit = 7), fetchedMsAgo = 8L * 24 * 3600 * 1000)
        assertEquals(3, AdConfigLoader.cachedConfig.fullScreenSessionLimit)
        assertFalse(prefs.contains("cached_json"))
        assertNull(prefs.getString("etag", null))

        // A fresh cache with a session limit of 700 is rejected too, with the same cleanup.
        startWithCache(config(sessionLimit = 700), fetchedMsAgo = 60_000)
        assertEquals(3, AdConfigLoader.cachedConfig.fullScreenSessionLimit)
        assertFalse(prefs.contains("cached_json"))
        assertNull(prefs.getString("etag", null))
    }

    @Test
    fun experimentBucketFollowsRolloutPercent() {
        prefs.edit().putString("install_id", "install-1").apply()
        // Recomputes the bucket: SHA-256 of "salt:install-1", the first 8 bytes read as a
        // big-endian long, the sign bit cleared, then modulo 100, giving 0 to 99.
        val digest = MessageDigest.getInstance("SHA-256").digest("salt:install-1".toByteArray())
        val bucket = (digest.take(8).fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) } and Long.MAX_VALUE) % 100
        // The experiment is active only when the bucket is below rolloutPercent. A rollout equal
        // to the bucket is off, one more is on, and 0 and 100 are the extremes.
        startWithCache(config(rollout = 0, salt = "salt"), 60_000)
        assertFalse(AdConfigLoader.isAdExperimentActive)
        startWithCache(config(rollout = bucket.toInt(), salt = "salt"), 60_000)
        assertFalse(AdConfigLoader.isAdExperimentActive)
        startWithCache(config(rollout = bucket.toInt() + 1, salt = "salt"), 60_000)
        assertTrue(AdConfigLoader.isAdExperimentActive)
        startWithCache(config(rollout = 100, salt = "salt"), 60_000)
        assertTrue(AdConfigLoader.isAdExperimentActive)
    }

    @Test
    fun refreshStoresA200WithItsEtagAndRenewsTheTimeOn304() {
        val server = MockWebServer()
        // The first call gets a 200 with a new etag and body; the second gets a 304 with no body.
        server.enqueue(MockResponse().setResponseCode(200).setHeader("ETag", "\"v2\"").setBody(config(sessionLimit = 5)))
        server.enqueue(MockResponse().setResponseCode(304))
        server.start()
        try {
            fetch(server)
            // setUp cleared every stored etag, so the first request carries no If-None-Match.
            assertNull(server.takeRequest().getHeader("If-None-Match"))
            waitUntil { prefs.getString("etag", null) == "\"v2\"" }
            assertEquals(config(sessionLimit = 5), prefs.getString("cached_json", null))
            val firstFetch = prefs.getLong("last_fetch_time", 0)
            assertTrue(firstFetch > 0)

            // The pause keeps the 304's fetch time from matching the first one to the millisecond.
            Thread.sleep(5)
            fetch(server)
            assertEquals("\"v2\"", server.takeRequest().getHeader("If-None-Match"))
            waitUntil { prefs.getLong("last_fetch_time", 0) > firstFetch }
            assertEquals(config(sessionLimit = 5), prefs.getString("cached_json", null))
            // Both outcomes must appear as ad_config_fetch analytics events in Robolectric's
            // captured log.
            for (status in listOf("success", "not_modified")) waitUntil {
                ShadowLog.getLogsForTag("FirebaseAnalytics").any { "ad_config_fetch" in it.msg && "status=$status" in it.msg }
            }
        } finally {
            server.shutdown()
        }
    }

    // the request as App builds it, sent to the local server
    private fun fetch(server: MockWebServer) {
        // The header uses whatever etag the preferences hold at call time.
        val builder = Request.Builder().url(server.url("/config.json"))
        prefs.getString("etag", null)?.let { builder.header("If-None-Match", it) }
        AdConfigLoader.httpClient.newCall(builder.build()).enqueue(ConfigFetchCallback(app, 6, prefs))
    }

    /**
     * Polls every 20 ms for up to 5 s without running the main looper.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
