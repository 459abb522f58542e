// Stand-in for the datatransport scheduler's critical section that persists a decorated event.
package common

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

class PersistTask(
    private val scheduler: Any?,
    private val route: Any?,
    private val event: Any?,
    private val kind: Int,
) : SynchronizationGuard.CriticalSection<Any?> {
    override fun execute(): Any? = null
}
