// Stand-in for datatransport's DefaultScheduler, whose registry, guard and logger are private in the served library.
package scheduling

import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import java.util.logging.Logger

abstract class EventScheduler {
    abstract val backendRegistry: BackendRegistry
    abstract val guard: Any?

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger(TransportRuntime::class.java.name)
    }
}

// Coroutine/task context that Firebase Sessions' repository takes.
abstract class TaskContext

// SchedulerConfig.ConfigValue and SchedulerConfig as MultiTypeHandler builds them.
class PriorityConfig(val delta: Long, val maxAllowedDelay: Long, val flags: Set<SchedulerConfig.Flag>)

class ScheduleConfig(val clock: Any?, val values: Map<*, PriorityConfig>)
