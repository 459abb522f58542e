// Stand-in for kotlinx-coroutines' internal SemaphoreSegment, which the segment factories create.
package semaphore.segments

class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, pointers: Int)
