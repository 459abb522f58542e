// Stand-ins for WorkManager internals (not served): WorkManagerImpl and WorkContinuationImpl, as the enqueue branch uses them.
package workmanager

abstract class WorkManagerImpl {
    abstract val taskExecutor: TaskExecutor

    abstract class TaskExecutor {
        abstract fun executeOnTaskThread(runnable: Runnable)
    }
}

class Enqueue(val workManager: WorkManagerImpl, val requests: List<*>) {
    var isEnqueued: Boolean = false

    /**
     * Always empty here, whereas WorkContinuationImpl fills it with the requests' ids.
     */
    val ids: List<String> = ArrayList()

    companion object {
        const val TAG: String = "WorkContinuationImpl"
    }
}
