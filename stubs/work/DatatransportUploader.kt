// Stand-ins for datatransport's Uploader and its executor/guard components, as the factory branch builds it.
package work

import source.ValueSource
import store.WorkStore

abstract class WorkComponent

class WorkRunner(
    val context: ValueSource,
    val backendRegistry: ValueSource,
    val eventStore: ValueSource,
    val workScheduler: ValueSource,
    val executor: WorkComponent,
    val guard: WorkComponent,
    val clientHealthMetricsStore: WorkStore,
)
