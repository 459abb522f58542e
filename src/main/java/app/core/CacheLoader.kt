/*
 * Fills a config for a key on a cache miss. The key must be non-empty, and the store is
 * initialized before its database is touched. The stored row's bytes are parsed and cached through
 * ConfigStore, and then the value is read back from configCache for that key.
 */
package app.core

import com.google.android.gms.internal.measurement.m6_2
import media.EntryMap
import com.google.android.gms.common.internal.Preconditions
import java.util.LinkedHashMap

class CacheLoader(
    val store: ConfigStore
) : com.google.android.gms.internal.ads.g0_2(20) {

    override fun c(value: Any?): Any? {
        val key = value as String
        Preconditions.checkNotEmpty(key)

        val analyticsStore = store
        // The store must be initialized before engine.database is read.
        analyticsStore.ensureInitialized()
        Preconditions.checkNotEmpty(key)

        val database = analyticsStore.engine.database
        Components.requireInitialized(database)

        // With no stored row, the method returns null and nothing is parsed, cached or logged.
        val entry = database.loadConfig(key)
            ?: return null

        val logger = (analyticsStore.host as ServiceHost).logger
        ServiceHost.checkActive(
            logger
        )

        logger.verbose.log(
            key,
            "Populate EES config from database on cache miss. appId"
        )

        analyticsStore.cacheConfig(
            key,
            analyticsStore.parseConfig(
                key,
                entry.value as ByteArray
            )
        )

        val cache = analyticsStore.configCache

        // Copy the cache entries under its lock, then look up the key in the snapshot
        val builder = LinkedHashMap<Any?, Any?>()

        synchronized(cache.g) {
            for ((str2, item) in (cache.b as EntryMap).map.entries) {
                builder.put(
                    str2,
                    item
                )
            }
        }

        // Null here means the key was not in the snapshot taken after caching.
        return builder.get(
            key
        ) as m6_2?
    }
}
