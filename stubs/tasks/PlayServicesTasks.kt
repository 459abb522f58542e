// Stand-ins for Play services' Task and TaskCompletionSource as ReportingComponent names them (its source's task is a method in the served library).
package tasks

import java.util.concurrent.Executor

abstract class PendingTask {
    abstract fun continueWith(executor: Executor, continuation: Any?): PendingTask
}

class TaskSource {
    @JvmField
    var task: PendingTask? = null

    fun setResult(result: Any?) {
    }
}
