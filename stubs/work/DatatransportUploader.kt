// Stand-ins for datatransport's Uploader and its executor/guard components, as the factory branch builds it.
package work

import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import source.ValueSource

abstract class WorkComponent

class WorkRunner(
    val context: ValueSource,
    val backendRegistry: ValueSource,
    val eventStore: ValueSource,
    val workScheduler: ValueSource,
    val executor: WorkComponent,
    val guard: WorkComponent,
    val clientHealthMetricsStore: ClientHealthMetricsStore,
)
