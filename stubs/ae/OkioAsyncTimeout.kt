// Stand-in for okio's AsyncTimeout queue node: its head, lock condition and timeouts are private in the served library.
package ae

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

class TimeoutNode {
    @JvmField
    var next: TimeoutNode? = null

    @JvmField
    var timeoutAt: Long = 0L

    companion object {
        @JvmField
        var head: TimeoutNode? = null

        /**
         * Its lock is not kept, so await and signal throw, unlike okio's.
         */
        @JvmField
        val condition: Condition = ReentrantLock().newCondition()

        @JvmField
        val timeoutMillis: Long = 60_000L

        @JvmField
        val idleTimeoutNanos: Long = 60_000_000_000L
    }
}
