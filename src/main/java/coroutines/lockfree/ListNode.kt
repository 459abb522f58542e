/*
 * Nodes of a doubly linked list whose links are read and swapped through atomic field updaters, so
 * removal needs no locks. Subclasses decide when a node counts as removed. remove then splices the
 * node out by linking its nearest live neighbours to each other, and starts over if either
 * neighbour was removed meanwhile.
 */
package coroutines.lockfree

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class ListNode(prev: IndexTransform?) {

    @Volatile
    private var `_next$volatile`: Any? = null

    @Volatile
    private var `_prev$volatile`: Any? = prev

    abstract val isRemoved: Boolean

    val nextNode: ListNode?
        get() {
            val next = NEXT_UPDATER.get(this)
            // A next slot holding the REMOVED marker reads as null, so such a node looks like a
            // tail both to callers and to the fast path in remove.
            return if (next === ListMarker.REMOVED) null else next as ListNode?
        }

    fun clearPrev() {
        PREV_UPDATER[this] = null
    }

    fun remove() {
        // fast path
        if (nextNode == null) return // no successor, nothing to unlink
        // slow path
        removed@ while (true) {
            // First pass to estimate prev reference
            var prev = PREV_UPDATER.get(this) as ListNode?
            while (prev != null && prev.isRemoved) prev = PREV_UPDATER.get(prev) as ListNode?
            var next = nextNode!!
            // Removed successors are skipped, but the walk stops at a node with no successor even
            // if that node is removed.
            while (next.isRemoved) {
                next = next.nextNode ?: break
            }
            // Second pass to actually update when both references are not removed.
            while (true) {
                val current = PREV_UPDATER.get(next) as ListNode?
                val update = if (current == null) null else prev
                do {
                    // The CAS only lands if next's prev link is unchanged since it was read. On
                    // failure the do-while retries while the link still shows current; otherwise
                    // the outer loop rereads it. A null prev link stays null.
                    if (PREV_UPDATER.compareAndSet(next, current, update)) {
                        if (prev != null) {
                            NEXT_UPDATER[prev] = next
                        }
                        // finally check if prev and next are still live, otherwise start over
                        if (next.isRemoved && next.nextNode != null || prev != null && prev.isRemoved) continue@removed
                        return // done
                    }
                } while (PREV_UPDATER.get(next) === current)
            }
        }
    }

    companion object {
        @JvmField
        val NEXT_UPDATER: AtomicReferenceFieldUpdater<ListNode, Any> = AtomicReferenceFieldUpdater.newUpdater(
            ListNode::class.java,
            Any::class.java,
            "_next\$volatile",
        )

        @JvmField
        val PREV_UPDATER: AtomicReferenceFieldUpdater<ListNode, Any> = AtomicReferenceFieldUpdater.newUpdater(
            ListNode::class.java,
            Any::class.java,
            "_prev\$volatile",
        )
    }
}
