/*
 * Returns a lambda that builds a new segment from an id and a previous segment, passing 0 as the
 * third argument.
 */
package semaphore.segments

@Suppress("FunctionName")
internal fun CreateSegmentFunction(): Function2<Long, SemaphoreSegment?, SemaphoreSegment?> =
    { id, prev -> SemaphoreSegment(id, prev, 0) }
