// Stand-in for WorkManager's EnqueueRunnable (not served).
package runnables

import workmanager.Enqueue

class EnqueueRunnable(val continuation: Enqueue) : Runnable {
    /**
     * Does nothing; WorkManager's EnqueueRunnable enqueues the continuation's work.
     */
    override fun run() {
    }
}
