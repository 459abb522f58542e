// Stand-ins for the measurement SDK's runtime and flags (not served), as the receiver's library branch names them in this package.
package app.core

abstract class MeasurementRuntime {
    abstract val logger: Logger
    abstract val config: Config
    abstract val scheduler: Scheduler

    abstract class Logger {
        abstract val warning: Channel
        abstract val verbose: Channel
    }

    abstract class Channel {
        abstract fun log(message: String)
    }

    abstract class Config {
        abstract fun isEnabled(appId: String?, flag: Any?): Boolean
    }

    abstract class Scheduler {
        abstract fun post(task: Runnable)
    }

    companion object {
        @JvmStatic
        fun checkInitialized(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }
    }
}

object FeatureFlags {
    @JvmField
    val TRIGGERS_ENABLED: Any? = null

    // The list of all flag definitions, touched before a flag is read.
    @JvmField
    val registry: List<Any?> = emptyList()
}

object FlagRegistry {
    @JvmField
    val FLAGS: List<Any?> = emptyList()
}

// A flag definition that reads its value (FlagSpec).
interface Flag {
    fun value(): Any?
}

// A flag definition that reads its value (ConfigFlag).
interface ValueSource {
    fun getValue(): Any?
}
