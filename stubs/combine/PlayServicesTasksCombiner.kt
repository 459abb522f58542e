// Stand-in for Play services' Tasks.whenAll as ReportingComponent calls it.
package combine

import tasks.PendingTask

object TaskCombiner {
    /**
     * This always throws, while Tasks.whenAll returns a task that completes when all given tasks
     * do.
     */
    @JvmStatic
    fun whenAll(tasks: Collection<*>): PendingTask = throw UnsupportedOperationException()
}
