// Stand-ins for kotlinx-coroutines' internal ConcurrentLinkedList parts: the node type a node takes as prev, and the removed marker.
package coroutines.lockfree

abstract class IndexTransform

object ListMarker {
    @JvmField
    val REMOVED = Any()
}
