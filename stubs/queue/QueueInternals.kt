// Stand-ins for an unidentified library queue and its items/configuration, as the merged callback class names them.
package queue

abstract class QueueItem

abstract class QueueConfig

abstract class ItemQueue {
    abstract fun offer(item: QueueItem)
}
