// Stand-ins for the measurement SDK's EES config store, its database and service host (not served), as CacheLoader uses them.
package app.core

import com.google.android.gms.internal.ads.g0_2

abstract class ConfigStore {
    abstract val engine: Engine
    abstract val host: Any?
    abstract val configCache: g0_2

    abstract fun ensureInitialized()

    abstract fun parseConfig(appId: String, config: ByteArray): Any?

    abstract fun cacheConfig(appId: String, config: Any?)

    abstract class Engine {
        abstract val database: Database
    }

    abstract class Database {
        abstract fun loadConfig(appId: String): Entry?
    }

    class Entry(val value: Any?)
}

abstract class ServiceHost {
    abstract val logger: Logger

    abstract class Logger {
        abstract val verbose: Channel
    }

    abstract class Channel {
        abstract fun log(value: Any?, message: String)
    }

    companion object {
        @JvmStatic
        fun checkActive(logger: Any?) {
            if (logger == null) throw IllegalStateException("Component not created")
        }
    }
}

object Components {
    @JvmStatic
    fun requireInitialized(component: Any?) {
        if (component == null) throw IllegalStateException("Component not created")
    }
}
